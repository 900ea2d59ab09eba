/*
 * Builds a two-level browser over the System folder on external storage. The top level holds only
 * subfolders without "Calibration" in their name. Confirming a selected folder swaps in all of
 * that folder's entries. files, selectedIndex and selectedName are shared by every handler: a row
 * click sets them, confirm reads them, and each relisting resets them. Confirming a selected file
 * dismisses the dialog and hands the file's name and parent folder to the handler. The root button
 * returns to the top level, sorted by numeric folder name.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists subfolders of Auto600/System or Auto650/System, depending on AppState.calibrated.
 * Confirming a file sends message 800, and confirming a folder opens it in place.
 */
public class PlaybackFileDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;
    private ListView listView;
    private FileListAdapter adapter;
    /**
     * Rows in adapter order; selectedIndex indexes into this list.
     */
    private List<File> files = new ArrayList<File>();
    /**
     * Name of the selected row, or empty when nothing is selected; confirm checks only this.
     */
    private String selectedName = "";
    /**
     * -1 means no selection; the current value is passed to every new FileListAdapter.
     */
    private int selectedIndex = -1;
    private Handler handler;

    public PlaybackFileDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        builder = new AlertDialog.Builder(context);
        // In autoMode, back and outside taps can't close the dialog. Only cancel can, and it
        // also clears AppState.measuring.
        if (AppState.autoMode) {
            builder.setCancelable(false);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.savedate_view, null);
        TextView textView = view.findViewById(R.id.textView12);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        // Label height is a tenth of the screen width, read from AppState.
        layoutParams.height = AppState.screenWidth / 10;
        textView.setLayoutParams(layoutParams);

        listView = view.findViewById(R.id.listView12);
        ViewGroup.LayoutParams layoutParams2 = listView.getLayoutParams();
        // The list takes 60% of MainActivity's screen height.
        layoutParams2.height = MainActivity.screenHeight * 6 / 10;
        listView.setLayoutParams(layoutParams2);
        Button rootButton = view.findViewById(R.id.button12);

        LinearLayout linearLayout = view.findViewById(R.id.Layout);
        ViewGroup.LayoutParams layoutParams3 = linearLayout.getLayoutParams();
        // Square, a tenth of the screen width on each side. It is hidden at the top level and
        // shown only after entering a subfolder.
        layoutParams3.height = MainActivity.screenWidth / 10;
        layoutParams3.width = MainActivity.screenWidth / 10;
        linearLayout.setLayoutParams(layoutParams3);
        linearLayout.setVisibility(View.GONE);


        Button confirmButton = view.findViewById(R.id.button2);
        Button cancelButton = view.findViewById(R.id.button1);
        // When calibrated, labels come from string resources; otherwise fixed Chinese text is
        // used.
        confirmButton.setText(AppState.calibrated ? context.getString(R.string.queding) : "确定");
        Log.i("TAG", "------BofangDialog1: ");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click sets selectedName and selectedIndex together, so a non-empty name
                // means selectedIndex points into files.
                if (selectedName != "") {
                    if (!files.get(selectedIndex).isDirectory()) {
                        // The dialog is dismissed before the message is sent.
                        dismiss();
                        Message message = Message.obtain();
                        message.what = 800;
                        Map<String, String> map = new HashMap<>();
                        map.put("文件名", selectedName);
                        // The map holds the name and the parent folder path, not the full path.
                        // For example, file 5.dat in folder 12 gives 文件名 "5.dat" and a 路径 ending
                        // in "/System/12".
                        map.put("路径", files.get(selectedIndex).getParent());
                        message.obj = map;
                        handler.sendMessage(message);
                    } else {
                        File f = files.get(selectedIndex);
                        Log.i("tag", "-----------EEE" + f.getName());
                        File[] list = f.listFiles();
                        // Both listings of f are evaluated here only for the log line. A folder
                        // that can't be read lists nothing.
                        if (list != null) {
                            Log.i("tag", "-----------EEEn" + list.length + "___" + f.list().length);
                        } else {
                            list = new File[0];
                        }

                        // Entries here are not filtered, so files and folders both appear, in
                        // reverse of listFiles order.
                        List<File> entries = new ArrayList<>();
                        files.clear();

                        for (File file2 : list) {
                            entries.add(file2);
                        }


                        // Reverses the listing, so [a, b, c] is shown as c, b, a.
                        for (int j = entries.size(); j > 0; j--) {
                            files.add(entries.get(j - 1));
                        }

                        // Selection resets because positions now refer to the new list.
                        selectedIndex = -1;
                        adapter = null;
                        adapter = new FileListAdapter(context, files, selectedIndex);
                        listView.setAdapter(adapter);

                        selectedName = f.getPath();
                        linearLayout.setVisibility(View.VISIBLE);
                        textView.setText(AppState.calibrated ? "Auto600/System/" + f.getName() : "Auto650/System/" + f.getName());
                        // Ends empty, so another row must be picked before confirm does anything.
                        selectedName = "";

                    }

                } else {
                    Toast.makeText(context, AppState.calibrated ? context.getString(R.string.weixuanzhongwenjian) : "未选中文件", Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelButton.setText(AppState.calibrated ? context.getString(R.string.quxiao) : "取消");
        Log.i("TAG", "------BofangDialog12: ");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.autoMode) {
                    AppState.measuring = false;
                }
                dismiss();
            }
        });

        String filepath = Environment.getExternalStorageDirectory().getPath();
        Log.i("TAG", "------BofangDialog13: ");
        List<File> folders = new ArrayList<>();
        Log.i("TAG", "------BofangDialog14: ");

        File f = null;
        if (AppState.calibrated) {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Auto600/System");
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Auto650/System");
        }
        // Creating the folder when absent lets the listing below find an empty folder.
        if (!f.exists()) {
            f.mkdirs();

        }
        textView.setText(AppState.calibrated ? "Auto600/System" : "Auto650/System");
        File[] currentFiles = new File[0];

        try {
            // If listFiles returns null, reading length throws. The catch logs it and currentFiles
            // stays null, which the null check below handles.
            currentFiles = f.listFiles();

            Log.i("tag", "-----------EEE32" + currentFiles.length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("tag", "-----------EEE332" + e.getMessage());

        }


        Log.i("TAG", "------BofangDialog16: " + folders.size());

        if (currentFiles != null) {
            for (File file2 : currentFiles) {
                if (file2.isDirectory()) {
                    Log.i("TAG", "------BofangDialog16: " + folders.size() + "__" + file2.getName());
                    // Plain files are skipped, and so is any folder whose name contains
                    // "Calibration" anywhere.
                    if (!(file2.getName().contains("Calibration"))) {
                        folders.add(file2);
                    }

                }
            }
        }
        Log.i("TAG", "------BofangDialog17: ");


        // The first listing is only reversed, not sorted; the numeric sort happens only through
        // the root button.
        for (int j = folders.size(); j > 0; j--) {
            files.add(folders.get(j - 1));
        }


        Log.i("tag", "-----------EEE3" + files.size());

        adapter = new FileListAdapter(context, files, selectedIndex);
        listView.setAdapter(adapter);
        Log.i("TAG", "------BofangDialog18: ");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the selected row again clears the selection.
                if (position == selectedIndex) {
                    view.setBackgroundColor(Color.WHITE);
                    selectedIndex = -1;
                    selectedName = "";
                } else {
                    view.setBackgroundColor(Color.GRAY);
                    // Setting a new adapter resets the scroll. The first visible position and its
                    // pixel offset are saved here and restored by setSelectionFromTop.
                    int firstVisibleItem = listView.getFirstVisiblePosition(); //获取当前位置
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    selectedIndex = position;
                    adapter = new FileListAdapter(context, files, selectedIndex);
                    listView.setAdapter(adapter);
                    listView.setSelectionFromTop(firstVisibleItem, top);//重置位置
                    // Only the name is kept; confirm reads the File itself through selectedIndex.
                    selectedName = files.get(position).getName();
                    Log.i("tag", "------ddd" + files.size() + "--" + position);
                }
            }
        });
        Log.i("TAG", "------BofangDialog19: ");

        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("tag", "-------onClick: ");
                files.clear();
                // Same folder as the constructor and the same filter as the first listing.
                File f = AppState.calibrated ? new File(Environment.getExternalStorageDirectory().getPath() + "/Auto600/System") : new File(Environment.getExternalStorageDirectory().getPath() + "/Auto650/System");
                File[] files2 = f.listFiles();
                for (int i = 0; files2 != null && i < files2.length; i++) {
                    if ((files2[i].isDirectory()) && !(files2[i].getName().contains("Calibration"))) {
                        files.add(files2[i]);
                    }
                }
                // Names parse as integers and sort in descending order, so 3, 12, 7 become 12, 7,
                // 3. If either name is not a number, the pair compares as equal and those folders
                // stay unordered.
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        int a = 0, b = 0;
                        try {
                            a = Integer.parseInt(o1.getName());
                            b = Integer.parseInt(o2.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                        return b - a;
                    }
                });


                selectedIndex = -1;
                adapter = null;
                adapter = new FileListAdapter(context, files, selectedIndex);
                listView.setAdapter(adapter);
                textView.setText(AppState.calibrated ? "Auto600/System" : "Auto650/System");
                // Back at the top level, so the subfolder-only layout is hidden again.
                linearLayout.setVisibility(View.GONE);

                selectedName = "";
            }
        });
        builder.setView(view);
    }

    /**
     * dialog is null until show() has run, so this must come after it.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Each call builds and displays a new AlertDialog and replaces the stored reference.
        dialog = builder.show();
    }
}
