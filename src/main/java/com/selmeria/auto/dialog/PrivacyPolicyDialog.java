/*
 * Shows a privacy consent dialog that back or outside taps cannot close. Its text has two
 * tappable, underlined, green spans that open a web page in a browser. Disagree stores false and
 * agree stores true under the yinsixieyi key in SharedPrefs, and both then close the dialog.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.SharedPrefs;

public class PrivacyPolicyDialog {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;

    public PrivacyPolicyDialog(Context context, Handler handler, final SharedPrefs sp) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(
                R.layout.yinsizhengce_dialog, null);

        TextView policyText = view.findViewById(R.id.yinsi);
        policyText.setText(buildPolicyText());
        // Without LinkMovementMethod the ClickableSpans in the text would not receive taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        Button cancelBtn = view.findViewById(R.id.tuichu);
        Button agreeBtn = view.findViewById(R.id.tongyi);

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sp.putBoolean("yinsixieyi", false);
                dismiss();
            }
        });

        agreeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sp.putBoolean("yinsixieyi", true);
                dismiss();
            }
        });

        builder.setView(view);
    }

    /**
     * Marks two ranges of the consent text with the same three spans: an underline, a click that
     * starts an ACTION_VIEW intent for a fixed web address, and a green foreground.
     */
    private SpannableString buildPolicyText() {
        SpannableString text = new SpannableString(
                "感谢您信任并使用AUTO650仪器，我们非常重视您的个人信息和隐私保护。依照最新法律要求，我们更新了用户协议、隐私政策，"
                + " 请您务必仔细阅读《隐私权政策》，并确认了解我们对您个人信息的处理规则，包括：\n"
                + "1、我们如何收集和使用个人信息\n2、我们如何共享、转让个人信息\n3、我们如何保护个人信息的安全\n4、未成年人使用我们的服务"
                + "\n5、隐私政策的适用范围\n6、隐私政策的变更\n7、联系我们\n如您同意《隐私权政策》，请点击“同意”开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。");

        String content = text.toString();
        int start = content.indexOf("《");
        // The +1 makes the exclusive end include the closing bracket, so the first range covers
        // the first bracketed policy title, brackets included.
        int end = content.indexOf("》") + 1;
        text.setSpan(new UnderlineSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("http://www.vendor.example/Secret");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.GREEN), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The range starts just after the four characters of the phrase searched for and spans 7
        // characters, which is exactly the second bracketed title, brackets included.
        start = content.indexOf("如您同意") + 4;
        end = start + 7;
        text.setSpan(new UnderlineSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("http://www.vendor.example/Secret");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.GREEN), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Needs show() to have run first, since dialog is null before that.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // builder.show() creates and shows a new dialog on every call, and dialog keeps only the
        // latest one.
        dialog = builder.show();
    }

}
