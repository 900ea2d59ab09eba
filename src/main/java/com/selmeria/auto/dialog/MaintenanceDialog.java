/*
 * Builds a maintenance menu whose entries are shown, hidden or relabelled from static flags in
 * AppState and MainActivity, read once in the constructor. Each entry opens another dialog, posts
 * a numeric message to the caller's handler or shows a toast. Connection and test-state checks run
 * at click time. Most entries close the menu after acting, while failed checks leave it open. When
 * AppState.calibrated is set, labels come from string resources instead of fixed text, and the
 * mode-selection entry is hidden.
 */
package com.selmeria.auto.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Builds the maintenance menu once in the constructor. show() must run before any dismiss(),
 * because dismiss() closes the dialog that show() creates.
 */
public class MaintenanceDialog {

	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	/**
	 * Closes the dialog on any message it receives, so it depends on show() having run just like
	 * dismiss().
	 */
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismiss();
		};
	};

	public MaintenanceDialog(final Context context, final Handler handler,
			final SharedPrefs sharedPrefs) {
		dialogBuilder = new AlertDialog.Builder(context);
		// With cancel disabled, the back key and outside touches do not close the menu; only entry
		// handlers and the exit button call dismiss().
		dialogBuilder.setCancelable(false); // 不能被点击和按钮消失
		View view = LayoutInflater.from(context).inflate(
				R.layout.service_dialog, null);
		TextView title = view.findViewById(R.id.textView1);
		TextView lingdianjiancha = view.findViewById(R.id.textView2);
		TextView lingdianjiaozhun = view.findViewById(R.id.textView3);
		TextView yuzhishezhi = view.findViewById(R.id.textView4);
		final TextView yiqijianding = view
				.findViewById(R.id.textView6);
		TextView gengduo = view.findViewById(R.id.textView5);
		final TextView shengjijiancha = view
				.findViewById(R.id.shengjijiancha);
		TextView jiandingrizhi = view
				.findViewById(R.id.jiandingrizhi);
		TextView shexiang = view.findViewById(R.id.shexiang);
		TextView biaozhunxuanze = view
				.findViewById(R.id.biaozhunxuanze);
		final LinearLayout biaozhunxuanze2 = view
				.findViewById(R.id.biaozhunxuanze2);
		shexiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(2000);
				dismiss();
			}
		});
		final LinearLayout templateLayout =  view.findViewById(R.id.JinZhouHuanBaoLayout);
		final TextView templateButton =view.findViewById(R.id.JinZhouHuanBao);
		// The template entry is kept only when AppState.uploaded is set and standardType is 7 to
		// 10; in every other case both its layout and its button are hidden.
		if (AppState.uploaded) {
			if (MainActivity.standardType == 7||MainActivity.standardType == 8||MainActivity.standardType == 9||MainActivity.standardType == 10) {
				templateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Needs exactly three peaks, otherwise a toast shows and the menu stays
						// open. When connected (connectionState 1) the code is chosen from
						// standardType; otherwise it comes from loadedRecord's test method, and
						// only while recordState is 1. Either way 7 or 8 gives 39000 and 9 or 10
						// gives 38999. The menu closes after every three-peak branch, including
						// the toast branches.
						if ((AppState.peaks.size()) == 3) {
							if (MainActivity.connectionState == 1) {
								if (MainActivity.standardType == 7||MainActivity.standardType == 8) {
									handler.sendEmptyMessage(39000);
								} else if (MainActivity.standardType == 9||MainActivity.standardType == 10) {
									handler.sendEmptyMessage(38999);
								} else {
									Toast.makeText(context, "不是非道路数据", Toast.LENGTH_SHORT).show();
								}
							} else {
								if (MainActivity.recordState==1) {
									if (MainActivity.loadedRecord.getTestMethod() ==7||MainActivity.loadedRecord.getTestMethod() ==8) {
										handler.sendEmptyMessage(39000);
									} else if (MainActivity.loadedRecord.getTestMethod() ==9||MainActivity.loadedRecord.getTestMethod() ==10) {
										handler.sendEmptyMessage(38999);
									} else {
										Toast.makeText(context, "不是非道路数据", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
								}
							

							}
							dismiss();
						} else {
							Toast.makeText(context, "数据不够", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			} else {
				templateLayout.setVisibility(View.GONE);
				templateButton.setVisibility(View.GONE);
			}
		} else {
			templateLayout.setVisibility(View.GONE);
			templateButton.setVisibility(View.GONE);
		}

		final LinearLayout shengjijianchalayout = view
				.findViewById(R.id.shengjijianchalayout);

		new ProgressDialog(context);
		// The upgrade entry shows only while updateAvailable is set and calibrated is not. The click
		// handler checks updateAvailable again.
		if (AppState.updateAvailable && !AppState.calibrated) {
			shengjijiancha.setText("升级软件");
			shengjijiancha.setVisibility(View.VISIBLE);
			shengjijianchalayout.setVisibility(View.VISIBLE);

		} else {
			shengjijiancha.setVisibility(View.GONE);
			shengjijianchalayout.setVisibility(View.GONE);
		}
		shengjijiancha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AppState.updateAvailable) {
					// The confirm button passes code 1 and the same handler, so the download
					// choice is handled by the caller.
					MyAlertDialog alertDialog = new MyAlertDialog(context,
							"提示", "有新的版本，是否要下载更新?", handler);
					alertDialog.setCancelText("取消");
					alertDialog.setConfirmMessage("升级软件", 1);
					alertDialog.showDialog();
					dismiss();
				}
			}
		});
		// 检定规范的选择
		biaozhunxuanze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode selection opens only when no peaks are held; the menu closes whether or not
				// it opened.
				if ((AppState.peaks.size()) ==0) {
					new ModeSelectDialog(context, handler, sharedPrefs).show();
				} else {
					Toast.makeText(context, "请先清空数据", Toast.LENGTH_SHORT)
							.show();
				}
				dismiss();
			}
		});

		if (AppState.calibrated) {
			yiqijianding
					.setText(context.getString(R.string.yiqijianding));
		} else {
			yiqijianding.setText("仪器检定");
		}
		// A nonzero AppState.state colours the check entry red, marking a check in progress when
		// the menu was built.
		if (AppState.state == 0) {
			yiqijianding.setTextColor(Color.BLACK);
		} else {
			yiqijianding.setTextColor(Color.RED);
		}
		// 零点检查
		lingdianjiancha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same three-way pattern is used by zero calibration and instrument check.
				// Without a connection a toast shows and the menu stays open. With state 0 the
				// next dialog opens and the menu closes. With any other state an "in progress"
				// toast shows and the menu stays open.
				if (MainActivity.connectionState == 0) {
					if (AppState.calibrated) {
						Toast.makeText(context,
								context.getString(R.string.weilianjieyiqi),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								"未连接仪器", Toast.LENGTH_SHORT)
								.show();
					}
					return;
				}
				if (AppState.state == 0) {
					ZeroCheckDialog dialog = new ZeroCheckDialog(context,
							handler);
					dialog.show();

					dismiss();
				} else {
					if (AppState.calibrated) {
						Toast.makeText(context,
								context.getString(R.string.zhengzaijianding),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								"正在检定", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		// 零点校准
		lingdianjiaozhun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.connectionState == 0) {
					if (AppState.calibrated) {
						Toast.makeText(context,
								context.getString(R.string.weilianjieyiqi),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								"未连接仪器",
								Toast.LENGTH_SHORT) .show();
					}
					return;
				}
				if (AppState.state == 0) {
					ZeroCalibrationDialog dialog = new ZeroCalibrationDialog(
							context, handler);
					dialog.show();

					dismiss();
				} else {
					if (AppState.calibrated) {
						Toast.makeText(context,
								context.getString(R.string.zhengzaijianding),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								"正在检定",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// 阈值设置
		yuzhishezhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SensitivityDialog dialog = new SensitivityDialog(context,
						handler, sharedPrefs);
				dialog.show();

				dismiss();
			}
		});
		// 仪器检定
		yiqijianding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.connectionState == 0) {
					if (AppState.calibrated) {
						Toast.makeText(context,
								context.getString(R.string.weilianjieyiqi),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								 "未连接仪器",
								Toast.LENGTH_SHORT) .show();
					}
					return;
				}
				// With state 0 it posts 153 with arg1 1, opens TransmittanceDialog and closes.
				// With state nonzero it posts 153 with arg1 0 and turns the label black, leaving
				// the menu open. For example, a click while state is 1 sends 153/0.
				if (AppState.state == 0) {
					Message message = handler.obtainMessage();
					message.what = 153;
					message.arg1 = 1;
					handler.sendMessage(message);

					TransmittanceDialog dialog = new TransmittanceDialog(
							context, handler);
					dialog.show();

					dismiss();
				} else {
					Message message = handler.obtainMessage();
					message.what = 153;
					message.arg1 = 0;
					handler.sendMessage(message);
					yiqijianding.setTextColor(Color.BLACK);
				}
			}
		});
		// 检定日志
		jiandingrizhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both storage permissions must be granted to open the log report; otherwise 50000
				// is posted and the menu stays open.
				if (EasyPermissions.hasPermissions(context,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						&& EasyPermissions.hasPermissions(context,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					LogReportDialog lrd = new LogReportDialog(context, handler);
					lrd.show();
					dismiss();
				} else {
					handler.sendEmptyMessage(50000);
				}
			}
		});
		// 更多
		gengduo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// restrictedMode also hides this entry below; the check keeps a click from opening
				// MoreDialog in that case.
				if (MainActivity.restrictedMode) {
					return;
				}
				MoreDialog moreDialog = new MoreDialog(context, handler,
						sharedPrefs);
				moreDialog.showDialog();
				dismiss();
			}
		});

		// Any one of the three flags hides both mode selection and "more".
		if (MainActivity.restrictedMode || MainActivity.selectionLocked || MainActivity.optionsLocked) {
			biaozhunxuanze.setVisibility(View.GONE);
			gengduo.setVisibility(View.GONE);
		} else {
			biaozhunxuanze.setVisibility(View.VISIBLE);
			gengduo.setVisibility(View.VISIBLE);
		}

		Button button = view.findViewById(R.id.button1);
		button.setText("退出");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// This block runs after the visibility rule above, so a calibrated app hides mode
		// selection and its container even when no lock flag is set.
		if (AppState.calibrated) {
			title.setText(context.getString(R.string.weihu));
			biaozhunxuanze.setVisibility(View.GONE);
			biaozhunxuanze2.setVisibility(View.GONE);
			lingdianjiancha.setText(context.getString(R.string.lingdianjiancha));
			lingdianjiaozhun.setText(context
					.getString(R.string.lingdianjiaozhun));
			yuzhishezhi.setText(context.getString(R.string.yuzhishezhi));
			yiqijianding
					.setText(context.getString(R.string.yiqijianding));
			jiandingrizhi.setText(context.getString(R.string.jiandingrizhi));
			gengduo.setText(context.getString(R.string.gengduo));
			button.setText(context.getString(R.string.tuichu));
		}

		// Only the builder is configured here; the AlertDialog itself is created by show().
		dialogBuilder.setView(view);
	}




	/**
	 * Requires show() to have been called first.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	public void show() {
		dialog = dialogBuilder.show();
	}

}
