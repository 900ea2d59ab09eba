/*
 * Shows the shared AppState.samples list as playback rows of time, meter serial, result and type.
 * The adapter holds no data of its own: the count, the items and every field are read from
 * AppState at bind time. Row height and text size are set once per inflated row and cached in a
 * view holder through setTag, while content is rewritten on each bind. The type column goes
 * through three stages in order: a label chosen from car type, test method and car class; then an
 * AVG/PEAK override when calibrated; then a 转速 override for mean values below -1.
 */
package com.selmeria.auto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.DensityScaler;

import java.text.SimpleDateFormat;

/*************************************************************/
// 回放列表Adapter
/*************************************************************/
public class PlaybackAdapter extends BaseAdapter{
	/**
	 * Used both for inflating rows and for looking up the string resources shown in the status
	 * column.
	 */
	private Context context;
	
	public PlaybackAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return AppState.samples.size();
	}
	
	@Override
	public Object getItem(int position) {
		return AppState.samples.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		PlaybackViewHolder viewHolder = null;
		// The holder is created and tagged only for newly inflated rows. Reused rows get it back
		// with getTag, so any view passed in must have been inflated by this method.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.playback_listitem, null);
			viewHolder = new PlaybackViewHolder();	
			viewHolder.timeText = convertView.findViewById(R.id.textView1);	//时间
			viewHolder.nameText = convertView.findViewById(R.id.textView2);
			viewHolder.statusText = convertView.findViewById(R.id.textView3);
			viewHolder.typeText = convertView.findViewById(R.id.textView4);
			// Row height is one tenth of AppState.screenWidth with integer division, e.g. 800 gives
			// 80. Values below 10 give 0.
			int h = AppState.screenWidth / 10;
			// One LayoutParams object taken from timeText is handed to all four columns. They
			// therefore share that same instance and the same height.
			ViewGroup.LayoutParams para1 = viewHolder.timeText.getLayoutParams();
			para1.height = h;
			viewHolder.timeText.setLayoutParams(para1);
			viewHolder.nameText.setLayoutParams(para1);
			viewHolder.statusText.setLayoutParams(para1);
			viewHolder.typeText.setLayoutParams(para1);
			// Text size is 16 scaled by DensityScaler, and it is applied only when a row is first
			// inflated.
			viewHolder.timeText.setTextSize(DensityScaler.scaleForDensity(16));
			viewHolder.nameText.setTextSize(DensityScaler.scaleForDensity(16));
			viewHolder.statusText.setTextSize(DensityScaler.scaleForDensity(16));
			viewHolder.typeText.setTextSize(DensityScaler.scaleForDensity(16));
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (PlaybackViewHolder) convertView.getTag();
		}
		// The pattern keeps only the clock time, so two samples from different days with the same
		// time of day look alike in this column.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		viewHolder.timeText.setText(sdf.format(AppState.samples.get(position).getTime()));
		viewHolder.nameText.setText(AppState.samples.get(position).getMeterSerial());
		// If a sample has no peaks, a mean below 0.02 shows a "not detected" text. Otherwise the
		// row shows a "less than" text plus the mean and unit. For example, a mean of 0.5 with
		// unit U gives 小于0.5U in the uncalibrated branch. The calibrated branch builds the same
		// two texts from string resources.
		if (AppState.samples.get(position).getPeaks().size() < 1) {
			if (AppState.calibrated) {
				if (AppState.samples.get(position).getMeanValue() < 0.02)
					viewHolder.statusText.setText(context.getString(R.string.shujuweijianchu));
				else
					viewHolder.statusText.setText(context.getString(R.string.xiaoyu) + AppState.samples.get(position).getMeanValue() + AppState.samples.get(position).getUnit());
			}
			else {
				if (AppState.samples.get(position).getMeanValue() < 0.02)
					viewHolder.statusText.setText("未检出");
				else
					viewHolder.statusText.setText("小于" + AppState.samples.get(position).getMeanValue() + AppState.samples.get(position).getUnit());
			}

		}
		else if(AppState.samples.get(position).getMeanValue() > -1.0f)
			viewHolder.statusText.setText(AppState.samples.get(position).getMeanValue() + AppState.samples.get(position).getUnit());
		else viewHolder.statusText.setText("");

		/** 轻货和重货显示 **/
		if(AppState.samples.get(position).getCarType() == 0){  //如果是轻货
			// The label depends on car type, then test method, then car class. Car types 0 and 1 use
			// parallel tables. For most test methods, car class 0 selects one label and any other
			// car class selects the second.
			if(AppState.samples.get(position).getTestMethod() == 0){
				if(AppState.samples.get(position).getCarClass() != 0){
					viewHolder.typeText.setText("轻客");
				}else{
					viewHolder.typeText.setText("轻货");
				}
			}
			else if(AppState.samples.get(position).getTestMethod() == 8){
				viewHolder.typeText.setText("Ⅲ:P<37");
	        }
            else if(AppState.samples.get(position).getTestMethod() == 7){
            	if(AppState.samples.get(position).getCarClass() == 0){
            		viewHolder.typeText.setText("Ⅰ:P<19");
            	}else{
            		viewHolder.typeText.setText("Ⅱ:P<19");
            	}            	
            }
            else if(AppState.samples.get(position).getTestMethod() == 6){
    			viewHolder.typeText.setText("轻型");
            } 
            else if(AppState.samples.get(position).getTestMethod() == 5){
            	// Methods 5 and 4 share one rule. Car class 2 blanks the label, class 0 selects
            	// the goods label, and any other class selects the passenger label.
            	if(AppState.samples.get(position).getCarClass() != 2){
            		if(AppState.samples.get(position).getCarClass() != 0){
            			viewHolder.typeText.setText("客自吸");
            		}else{
            			viewHolder.typeText.setText("货自吸");
            		}
            	}else{
            		viewHolder.typeText.setText("");
            	}
            }
            else if(AppState.samples.get(position).getTestMethod() == 4){
            	if(AppState.samples.get(position).getCarClass() != 2){
            		if(AppState.samples.get(position).getCarClass() != 0){
            			viewHolder.typeText.setText("客自吸");
            		}else{
            			viewHolder.typeText.setText("货自吸");
            		}
            	}else{
            		viewHolder.typeText.setText("");
            	}
            }
            else if(AppState.samples.get(position).getTestMethod() == 3){
            	if(AppState.samples.get(position).getCarClass() != 0){
            		viewHolder.typeText.setText("轻客");
            	}else{
            		viewHolder.typeText.setText("轻货");
            	}
            }  
            else if(AppState.samples.get(position).getTestMethod() == 2){
            	viewHolder.typeText.setText("非A");
            }  
            else{ 
            	if(AppState.samples.get(position).getTestMethod() == 1){
            		viewHolder.typeText.setText("非道路");
            	}else{
            		viewHolder.typeText.setText("");          	
            	}            	
            } 		            
        } 
		else if(AppState.samples.get(position).getCarType() == 1){  //重货
			if(AppState.samples.get(position).getTestMethod() == 0){
				if(AppState.samples.get(position).getCarClass() != 0){
					viewHolder.typeText.setText("重客");
				}else{
					viewHolder.typeText.setText("重货");
				}
			}
			else if(AppState.samples.get(position).getTestMethod() == 8){
				viewHolder.typeText.setText("Ⅲ:P≥37");
	        }
            else if(AppState.samples.get(position).getTestMethod() == 7){
            	if(AppState.samples.get(position).getCarClass() == 0){
            		viewHolder.typeText.setText("Ⅰ:19≤P<37");
            	}else{
            		viewHolder.typeText.setText("Ⅱ:19≤P<37");
            	}            	
            }
            else if(AppState.samples.get(position).getTestMethod() == 6){
    			viewHolder.typeText.setText("重型");
            } 
            else if(AppState.samples.get(position).getTestMethod() == 5){
            	if(AppState.samples.get(position).getCarClass() != 2){
            		if(AppState.samples.get(position).getCarClass() != 0){
            			viewHolder.typeText.setText("客涡增");
            		}else{
            			viewHolder.typeText.setText("货涡增");
            		}
            	}else{
            		viewHolder.typeText.setText("");
            	}
            }
            else if(AppState.samples.get(position).getTestMethod() == 4){
            	if(AppState.samples.get(position).getCarClass() != 2){
            		if(AppState.samples.get(position).getCarClass() != 0){
            			viewHolder.typeText.setText("客涡增");
            		}else{
            			viewHolder.typeText.setText("货涡增");
            		}
            	}else{
            		viewHolder.typeText.setText("");
            	}
            }
            else if(AppState.samples.get(position).getTestMethod() == 3){
            	if(AppState.samples.get(position).getCarClass() != 0){
            		viewHolder.typeText.setText("重客");
            	}else{
            		viewHolder.typeText.setText("重货");
            	}
            }  
            else if(AppState.samples.get(position).getTestMethod() == 2){
            	viewHolder.typeText.setText("非B");
            }  
            else{ 
            	if(AppState.samples.get(position).getTestMethod() == 1){
            		viewHolder.typeText.setText("非道路");
            	}else{
            		viewHolder.typeText.setText("");          	
            	}            	
            } 		
		}		
		else if(AppState.samples.get(position).getCarType() == 2){
			if(AppState.samples.get(position).getTestMethod() == 4){
				viewHolder.typeText.setText("机械");
			}
			else if(AppState.samples.get(position).getTestMethod() == 5){
				viewHolder.typeText.setText("机械");
			}
			else if(AppState.samples.get(position).getTestMethod() == 7){
				if(AppState.samples.get(position).getCarClass() == 0){
					viewHolder.typeText.setText("Ⅰ:37≤P≤560");
				}
				else{
					viewHolder.typeText.setText("Ⅱ:P≥37");
				}
			}
			else if(AppState.samples.get(position).getTestMethod() == 9){
				viewHolder.typeText.setText("");
			}
			else if(AppState.samples.get(position).getTestMethod() == 10){
				viewHolder.typeText.setText("");
			}
			else if(AppState.samples.get(position).getTestMethod() == 11){
				viewHolder.typeText.setText("");
			}
			else if(AppState.samples.get(position).getTestMethod() == 12){
				viewHolder.typeText.setText("");
			}
			else{
				viewHolder.typeText.setText("非道路");
			}		
		}
		else{
			viewHolder.typeText.setText("");
		}
		/** AVG/PEAK显示 **/
		if(AppState.calibrated){			
			if(AppState.samples.get(position).isCategoryA()){
				// Test mode 0 shows AVG; any other test mode shows PEAK. The A/B suffix comes from
				// isCategoryA.
				if(AppState.samples.get(position).getTestMode() == 0){
					viewHolder.typeText.setText("AVG._A");
				}else{
					viewHolder.typeText.setText("PEAK_A");
				}
			}else{
				if(AppState.samples.get(position).getTestMode() == 0){
					viewHolder.typeText.setText("AVG._B");
				}else{
					viewHolder.typeText.setText("PEAK_B");
				}
			}				                  
		}
		// This runs last and overrides both earlier stages. For example, a mean of -2 shows 转速. A
		// mean of exactly -1 is not caught here.
		if(AppState.samples.get(position).getMeanValue() < -1.0f)
			viewHolder.typeText.setText("转速");
			
		// The highlight comes from each sample's own selected flag rather than a stored index, so
		// several rows can be gray at once.
		int color = AppState.samples.get(position).isSelected() == true ? Color.GRAY : Color.WHITE;
		convertView.setBackgroundColor(color);
		return convertView;
	}
	
	/**
	 * Caches the four column views of an inflated row so a reused row skips findViewById. Because
	 * this is a non-static inner class, each holder also keeps a reference to its adapter.
	 */
	public final class PlaybackViewHolder{
		TextView timeText, nameText, statusText, typeText;
	}
}
