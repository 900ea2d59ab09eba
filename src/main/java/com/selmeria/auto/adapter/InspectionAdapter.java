/*
 * Shows the shared AppState.samples list as rows of four cells: the sample time, the plate, a
 * measured value and a label. getView inflates a row and its ViewHolder once, keeps the holder as
 * the view tag, and on every call refills all four cells, so a recycled row shows only the current
 * sample. The label comes first from car type, test method and car class, then may be replaced in
 * calibrated mode and again for a mean value below -1. The row at the position given to the
 * constructor is drawn gray and every other row white.
 */
package com.selmeria.auto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.DensityScaler;

import java.text.SimpleDateFormat;

public class InspectionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Highlighted row index, fixed at construction since nothing here changes it.
     */
    private int selectedPosition;

    public InspectionAdapter(Context context, int position) {
        this.context = context;
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        // The count is read from the shared list on every call rather than from a copy held by the
        // adapter.
        return AppState.samples.size();
    }

    @Override
    public Object getItem(int position) {
        return AppState.samples.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when samples are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Log.i("TAG", "-----getView: " + position);
        // A new formatter is built on every call, and it keeps only hours, minutes and seconds, so
        // samples from different days can show the same time.
        SimpleDateFormat dtf=new SimpleDateFormat("HH:mm:ss");

        // A null convertView means there is no row to recycle, so the layout and holder are built
        // here; otherwise the holder saved in the tag is reused without new lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.playback_listitem, null);
            holder = new ViewHolder();
            holder.t1 = convertView.findViewById(R.id.textView1);
            holder.t2 = convertView.findViewById(R.id.textView2);
            holder.t3 = convertView.findViewById(R.id.textView3);
            holder.t4 = convertView.findViewById(R.id.textView4);

            // One LayoutParams object with a height of screenWidth/10 pixels is shared by all four
            // cells, so a screenWidth of 800 gives 80. It is set only when a view is first inflated.
            ViewGroup.LayoutParams p = holder.t1.getLayoutParams();
            p.height = AppState.screenWidth / 10;
            holder.t1.setLayoutParams(p);
            holder.t2.setLayoutParams(p);
            holder.t3.setLayoutParams(p);
            holder.t4.setLayoutParams(p);

            // Size 16 goes through the density scaler once per inflated row; recycled rows keep
            // it.
            holder.t1.setTextSize(DensityScaler.scaleForDensity(16));
            holder.t2.setTextSize(DensityScaler.scaleForDensity(16));
            holder.t3.setTextSize(DensityScaler.scaleForDensity(16));
            holder.t4.setTextSize(DensityScaler.scaleForDensity(16));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The sample time is formatted here as HH:mm:ss.
        holder.t1.setText(dtf.format(AppState.samples.get(position).getTime()));

        holder.t2.setText(AppState.samples.get(position).getPlate());

        // With no records, a mean value below 0.02 shows the not-detected text, and any other
        // gets a prefix before value and unit. The calibrated branch takes both texts from string
        // resources, and the other branch uses literals.
        if (AppState.samples.get(position).getPeaks().size() < 1) {
            if (AppState.calibrated) {
                // Example: a mean of 0.01 shows the not-detected text, while 0.5 shows the prefix,
                // then 0.5 and the unit with no space between.
                if (AppState.samples.get(position).getMeanValue() < 0.02)
                    holder.t3.setText(context.getString(R.string.shujuweijianchu));
                else
                    holder.t3.setText(context.getString(R.string.xiaoyu) + AppState.samples.get(position).getMeanValue() + AppState.samples.get(position).getUnit());
            } else {
                if (AppState.samples.get(position).getMeanValue() < 0.02)
                    holder.t3.setText("未检出");
                else
                    holder.t3.setText("小于" + AppState.samples.get(position).getMeanValue() + AppState.samples.get(position).getUnit());
            }
        } else {
            // A mean value of -1 or below leaves this cell blank.
            if (AppState.samples.get(position).getMeanValue() > -1)
                holder.t3.setText(AppState.samples.get(position).getMeanValue() + AppState.samples.get(position).getUnit());
            else
                holder.t3.setText("");
        }

        // The label is chosen by car type first, then test method, then car class. A branch with no label
        // clears it, so a recycled row keeps no other sample's text.
        if (AppState.samples.get(position).getCarType() == 0) {
            // Test methods 0 and 3 share one mapping: car class 0 gets the first label and any
            // other class the second.
            if (AppState.samples.get(position).getTestMethod() == 0) {
                if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("轻货");
                } else {
                    holder.t4.setText("轻客");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 8) {
                holder.t4.setText("Ⅲ:P<37");
            } else if (AppState.samples.get(position).getTestMethod() == 7) {
                // Car class 0 gets the Ⅰ label and any other class the Ⅱ label.
                if(AppState.samples.get(position).getCarClass()==0)
                    holder.t4.setText("Ⅰ:P<19");
                else
                    holder.t4.setText("Ⅱ:P<19");
            } else if (AppState.samples.get(position).getTestMethod() == 6) {
                holder.t4.setText("轻型");
            } else if (AppState.samples.get(position).getTestMethod() == 5) {
                // For test methods 4 and 5, car class 2 has no label.
                if (AppState.samples.get(position).getCarClass() == 2) {
                    holder.t4.setText("");
                } else if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("货自吸");
                } else {
                    holder.t4.setText("客自吸");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 4) {
                // This branch repeats the test method 5 mapping exactly.
                if (AppState.samples.get(position).getCarClass() == 2) {
                    holder.t4.setText("");
                } else if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("货自吸");
                } else {
                    holder.t4.setText("客自吸");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 3) {
                if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("轻货");
                } else {
                    holder.t4.setText("轻客");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 2) {
                holder.t4.setText("非A");
            } else if (AppState.samples.get(position).getTestMethod() == 1) {
                holder.t4.setText("非道路");
            } else {
                holder.t4.setText("");
            }
        } else if (AppState.samples.get(position).getCarType() == 1) {
            // Car type 1 has the same branch structure as car type 0, with its own label text for
            // each case.
            if (AppState.samples.get(position).getTestMethod() == 0) {
                if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("重货");
                } else {
                    holder.t4.setText("重客");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 8) {
                holder.t4.setText("Ⅲ:P≥37");
            } else if (AppState.samples.get(position).getTestMethod() == 7) {
                if(AppState.samples.get(position).getCarClass()==0)
                    holder.t4.setText("Ⅰ:19≤P<37");
                else
                    holder.t4.setText("Ⅱ:19≤P<37");
            } else if (AppState.samples.get(position).getTestMethod() == 6) {
                holder.t4.setText("重型");
            } else if (AppState.samples.get(position).getTestMethod() == 5) {
                if (AppState.samples.get(position).getCarClass() == 2) {
                    holder.t4.setText("");
                } else if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("货涡增");
                } else {
                    holder.t4.setText("客涡增");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 4) {
                if (AppState.samples.get(position).getCarClass() == 2) {
                    holder.t4.setText("");
                } else if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("货涡增");
                } else {
                    holder.t4.setText("客涡增");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 3) {
                if (AppState.samples.get(position).getCarClass() == 0) {
                    holder.t4.setText("重货");
                } else {
                    holder.t4.setText("重客");
                }
            } else if (AppState.samples.get(position).getTestMethod() == 2) {
                holder.t4.setText("非B");
            } else if (AppState.samples.get(position).getTestMethod() == 1) {
                holder.t4.setText("非道路");
            } else {
                holder.t4.setText("");
            }
        } else if (AppState.samples.get(position).getCarType() == 2) {
            // Kinds 9 to 12 have no label here.
            if (AppState.samples.get(position).getTestMethod() == 4 || AppState.samples.get(position).getTestMethod() == 5) {
                // Test methods 4 and 5 share one label whatever the car class.
                holder.t4.setText("机械");
            } else if (AppState.samples.get(position).getTestMethod() == 9 ||
                    AppState.samples.get(position).getTestMethod() == 10 || AppState.samples.get(position).getTestMethod() == 11
                    || AppState.samples.get(position).getTestMethod() == 12) {
                holder.t4.setText("");
            }else  if(AppState.samples.get(position).getTestMethod()==7) {
                if(AppState.samples.get(position).getCarClass()==0)
                    holder.t4.setText("Ⅰ:37≤P≤560");
                else
                    holder.t4.setText("Ⅱ:P≥37");
            }else
                holder.t4.setText("非道路");
        } else {
            // An unlisted car type gets no label.
            holder.t4.setText("");
        }

        // In calibrated mode this replaces any label above. isCategoryA picks A or B, test mode 0 picks
        // AVG., and any other test mode picks PEAK.
        if (AppState.calibrated) {
            // Without braces, the first else pairs with the test-mode check and the second with
            // isCategoryA; adding a statement to any branch needs braces to keep this pairing.
            if (AppState.samples.get(position).isCategoryA())
                if (AppState.samples.get(position).getTestMode()==0)
                    holder.t4.setText("AVG._A");
                else
                    holder.t4.setText("PEAK_A");
            else
                if (AppState.samples.get(position).getTestMode()==0)
                    holder.t4.setText("AVG._B");
                else
                    holder.t4.setText("PEAK_B");
        }

        // This runs last, so it overrides every label above. A mean value of exactly -1 gets neither
        // this label nor a value in t3.
        if (AppState.samples.get(position).getMeanValue() < -1)
            holder.t4.setText("转速");
        // Logs the mean value on every row bind.
        Log.i("TAG", "-----getView: "+AppState.samples.get(position).getMeanValue());

        // Both colors are set on every call, because a recycled view would otherwise keep the
        // highlight of its earlier position.
        if (position == selectedPosition)
            convertView.setBackgroundColor(Color.GRAY);
        else
            convertView.setBackgroundColor(Color.WHITE);

        return convertView;
    }

    /**
     * Holds the four cells of one inflated row so getView can skip findViewById when it reuses
     * that row.
     */
    public final class ViewHolder {
        TextView t1, t2, t3, t4;
    }
}
