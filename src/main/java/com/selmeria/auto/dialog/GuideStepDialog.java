/*
 * Runs a guided exhaust test in a non-cancelable dialog whose progress lives in the static step
 * counter, so a newly built dialog resumes where the last one stopped. The next button advances
 * step and changes the prompt. At steps 4, 7 and 9 it posts to stepHandler, which starts a worker
 * thread that posts a 5 s and then a 15 s countdown back. When a round ends, stepHandler sends
 * 40003 to the parent handler and arms the next round. The parent also receives 40001 from the
 * step 1 click and 40004 from the final confirmation.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

public class GuideStepDialog {
    /**
     * Static, so it carries over between dialogs; the constructor picks its opening text from it,
     * and each click or stepHandler message moves it on.
     */
    public static int step = 0;
    /**
     * Tracks whether a guide dialog is on screen: true after show, false after dismiss.
     */
    public static boolean showing = false;
    TextView messageView;
    Button nextButton;
    Button cancelButton;
    /**
     * The same Handler as the constructor's handler argument; stepHandler uses this copy to report
     * each finished round with 40003.
     */
    private Handler parentHandler;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    public GuideStepDialog(final Context context, final Handler handler) {
        parentHandler = handler;
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.junda_tishi_dialog, null);
        messageView = view.findViewById(R.id.say);
        nextButton = view.findViewById(R.id.xiayibu);
        cancelButton = view.findViewById(R.id.fou);
        ViewGroup.LayoutParams layoutParams = messageView.getLayoutParams();
        // The cast truncates, so a screenWidth of 1000 gives a height of 800.
        layoutParams.height = (int) (AppState.screenWidth * 0.8);
        messageView.setLayoutParams(layoutParams);
        // Step 0 sets the opening text and moves straight to 1, so the first next click sends
        // 40001. At step 1, or at any step above 2, the layout's own text and button label stay as
        // they are.
        if (step == 0) {
            messageView.setText("请录入车牌");
            nextButton.setText("开始识别车牌");
            step = 1;
        } else if (step == 1) {

        } else if (step == 2) {
            messageView.setText("请踩三脚油门吹拂排气系统。完成后点击”下一步“。");
            nextButton.setText("下一步");
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GuideStepDialog.this.dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("TAG", "-----onClick: " + step);
                // Steps 5, 6, 8 and 10 mean a countdown is running, so clicks there do nothing
                // until stepHandler moves step on.
                if (step == 1) {
                    handler.sendEmptyMessage(40000 + step);
                    GuideStepDialog.this.dismiss();
                } else if (step == 2) {
                    messageView.setText("请将探针插入排气，完成后点击“下一步”");
                    nextButton.setText("下一步");
                    step++;
                } else if (step == 3) {
                    messageView.setText("请在1秒内将油门踩到底,并点击“开始计时”");
                    nextButton.setText("开始计时");
                    step++;
                } else if (step == 4) {
                    // roundRunning is set before the countdown starts, and nothing in this class
                    // clears it.
                    MainActivity.roundRunning = true;
                    nextButton.setText("");
                    stepHandler.sendEmptyMessage(4);
                } else if (step == 5) {
                } else if (step == 6) {
                } else if (step == 7) {
                    MainActivity.roundRunning = true;
                    nextButton.setText("");
                    stepHandler.sendEmptyMessage(7);
                } else if (step == 8) {
                } else if (step == 9) {
                    MainActivity.roundRunning = true;
                    nextButton.setText("");
                    stepHandler.sendEmptyMessage(9);
                } else if (step == 10) {
                } else if (step == 11) {
                    // Step 11 follows the third round's case 10; this click sends 40004 and closes
                    // the dialog.
                    handler.sendEmptyMessage(40000 + 4);
                    GuideStepDialog.this.dismiss();
                }
            }
        });
        dialogBuilder.setView(view);
    }

    // Each measurement round counts down 5 s before release, then 15 s of data collection
    private Handler stepHandler = new Handler() {
        // stepHandler is a field initializer, so it exists before any listener can fire. Handler()
        // with no looper binds to the thread that builds the dialog. Worker threads only post
        // messages here, and every view change happens in this method.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cases 4, 7 and 9 each move step past the clicked value (to 5, 8 or 10) so that
            // further clicks are ignored, then start one round. The round's end message (6, 8 or
            // 10) selects what follows.
            if (msg.what == 4) {
                step++;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Countdown messages use what 5, with arg2 holding the seconds left. arg1
                        // is 0 while the release count runs from 5 to 1, then 1 while the
                        // collection count runs from 15 to 1, so a round takes about 20 s.
                        for (int i = 5; i > 0; i--) {
                            Message message = stepHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = 0;
                            message.arg2 = i;
                            stepHandler.sendMessage(message);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 15; i > 0; i--) {
                            Message message = stepHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = 1;
                            message.arg2 = i;
                            stepHandler.sendMessage(message);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        stepHandler.sendEmptyMessage(6);
                    }
                });
                thread.start();
            } else if (msg.what == 5) {
                // Example: arg1 0 with arg2 3 shows the release prompt with 3; arg1 1 with arg2 12
                // shows the collection prompt with 12.
                if (msg.arg1 == 0)
                    messageView.setText(msg.arg2 + "秒后松开油门");
                else
                    messageView.setText(msg.arg2 + "数据采集中...");
            } else if (msg.what == 6) {
                parentHandler.sendEmptyMessage(40003);
                messageView.setText("请在1秒内将油门踩到底,并点击“开始计时”");
                nextButton.setText("开始计时");
                // step is set directly because it is still 5 here, and step++ would give 6; 7 is
                // the value the next click expects.
                step = 7;
            } else if (msg.what == 7) {
                step++;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 5; i > 0; i--) {
                            Message message = stepHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = 0;
                            message.arg2 = i;
                            stepHandler.sendMessage(message);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 15; i > 0; i--) {
                            Message message = stepHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = 1;
                            message.arg2 = i;
                            stepHandler.sendMessage(message);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        stepHandler.sendEmptyMessage(8);
                    }
                });
                thread.start();
            } else if (msg.what == 8) {
                parentHandler.sendEmptyMessage(40003);
                messageView.setText("请在1秒内将油门踩到底,并点击“开始计时”");
                nextButton.setText("开始计时");
                // step goes from 8 to 9, which arms the third round.
                step++;
            } else if (msg.what == 9) {
                step++;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 5; i > 0; i--) {
                            Message message = stepHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = 0;
                            message.arg2 = i;
                            stepHandler.sendMessage(message);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 15; i > 0; i--) {
                            Message message = stepHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = 1;
                            message.arg2 = i;
                            stepHandler.sendMessage(message);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        stepHandler.sendEmptyMessage(10);
                    }
                });
                thread.start();
            } else if (msg.what == 10) {
                // step moves from 10 to 11, so the next click is the final confirmation. Cancel is
                // shown as the alternative; it only dismisses and sends nothing.
                step++;
                parentHandler.sendEmptyMessage(40003);
                messageView.setText("检测结束，是否打印/存储？");
                cancelButton.setVisibility(View.VISIBLE);
                nextButton.setText("是");
            }
        }
    };

    /**
     * show must run first, since dialog is set there; clearing showing here keeps the flag matched
     * to the window.
     */
    public void dismiss() {
        this.dialog.dismiss();
        showing = false;
    }

    public void show() {
        this.dialog = dialogBuilder.show();
        showing = true;
    }
}
