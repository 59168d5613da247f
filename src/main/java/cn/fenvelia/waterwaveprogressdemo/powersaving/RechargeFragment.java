/*
 * Shows live battery state in a fragment. A broadcast receiver reads each battery-changed intent,
 * estimates a remaining time, and updates the percentage, state label, a seven-image level bar and
 * a rotating animation on the battery image. onCreateView sets things up in order: it registers
 * the receiver, builds both animations, loads the hour and minute unit strings, binds the views,
 * then installs the wave drawable in the bound battery image. The receiver uses all these view
 * fields and unit strings, and scaledDivide does the rounded division behind every time estimate.
 * onDestroy unregisters the receiver and stops the animation.
 */
package cn.fenvelia.waterwaveprogressdemo.powersaving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co1m.lix1ia151o1ng.bat1te.R;

import com.wave.view.drawable.WaterWaveDrawable;

import java.math.BigDecimal;

public class RechargeFragment extends Fragment {
    /**
     * Created and placed into batteryImage by initWaveDrawable; the receiver only sets its level
     * afterwards.
     */
    private WaterWaveDrawable waveDrawable;
    private ImageView batteryImage;
    private TextView remainTimeText;
    private TextView percentText;
    private TextView stateText;
    private TextView predictText;
    private ImageView backImage;
    private ImageView middleImage;
    private RelativeLayout bottomLayout;
    /**
     * Together with middleImage these form the level bar that the four show*Battery methods
     * repaint as a group.
     */
    private ImageView leftImage1, leftImage2, leftImage3, rightImage1, rightImage2, rightImage3;
    private Drawable circleDrawable;
    private Drawable batteryDrawable;
    private IntentFilter batteryFilter;
    private String remainingText;
    /**
     * Loaded in onCreateView and appended after the hour and minute numbers of every time
     * estimate.
     */
    private String hourUnit, minuteUnit;
    /**
     * The charging animation is used for charging and full status; the idle one for discharging
     * and not-charging status.
     */
    private Animation chargingAnimation, idleAnimation;
    /**
     * Holds the level from the latest battery-changed intent; reads 0 when the intent has no level
     * extra.
     */
    private int batteryLevel; // 当前电量
    /**
     * Runs on each registered broadcast and drives every visible update in the fragment; it reads
     * the views and unit strings, so it depends on onCreateView having bound them.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only battery-changed intents are handled; the low, okay and power-connected actions
            // that are also registered arrive here and change nothing.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing level extra reads as 0, which gets no estimate: the previous text stays.
                batteryLevel = intent.getIntExtra("level", 0);
                // Below 80 the estimate is (100 / level) minutes per remaining percent; at level
                // 50, scaledDivide gives 2.00, times 50 remaining percent is 100 minutes.
                if (batteryLevel < 80 && batteryLevel > 0) {
                    double minutesPerPercent = scaledDivide(100, batteryLevel, 2);
                    double remainMinutes = minutesPerPercent * (100 - batteryLevel);
                    if (remainMinutes < 60) {
                        remainTimeText.setText(remainMinutes + minuteUnit);
                    }
                    // The cast applies before the division, so both lines use integer arithmetic:
                    // 100 minutes gives hours 1 and minutes 40, shown as "1" + hourUnit + "40" +
                    // minuteUnit.
                    int hours = (int) remainMinutes / 60;
                    int minutes = (int) remainMinutes % 60;
                    remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                } else if (batteryLevel == 100) {
                    remainTimeText.setText(getResources().getString(R.string.chongdianed));
                } else if (batteryLevel >= 80 && batteryLevel < 100) {
                    // From 80 to 99 the factor is 150 / level; at level 90 that rounds to 1.67,
                    // times 10 remaining percent is 16.7 minutes, shown as 0 hours 16 minutes.
                    double minutesPerPercent = scaledDivide(150, batteryLevel, 2);
                    double remainMinutes = minutesPerPercent * (100 - batteryLevel);
                    if (remainMinutes < 60) {
                        remainTimeText.setText(remainMinutes + minuteUnit);
                    }
                    int hours = (int) remainMinutes / 60;
                    int minutes = (int) remainMinutes % 60;
                    remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                }
                // Sets the drawable's level to 10000, the top of the Drawable level range, on
                // every broadcast, independent of batteryLevel.
                waveDrawable.setLevel(10000);
                percentText.setText(batteryLevel + "%");
                remainingText = null;
                // Intents without a status extra are treated as unknown status.
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                // Status values not matched by any case leave the state text, animation and tier
                // images as they were.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        stateText.setText(getResources().getString(R.string.weizhi_state));
                        // Level 0 matches no tier, so the level bar keeps its previous images.
                        if (batteryLevel > 0 && batteryLevel <= 20) {
                            showLowBattery();
                        } else if (batteryLevel > 20 && batteryLevel <= 60) {
                            showMediumLowBattery();
                        } else if (batteryLevel > 60 && batteryLevel < 100) {
                            showMediumHighBattery();
                        } else if (batteryLevel == 100) {
                            showFullBattery();
                            predictText.setVisibility(View.GONE);
                        }
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        // Both animations are already built in onCreateView; this only builds one
                        // if it is still null.
                        if (chargingAnimation == null) {
                            initChargingAnimation();
                        }
                        // Each charging broadcast restarts the animation on the battery image.
                        batteryImage.startAnimation(chargingAnimation);
                        predictText.setText(getResources().getString(R.string.chongman_time));
                        predictText.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        if (batteryLevel > 0 && batteryLevel <= 20) {
                            showLowBattery();
                            stateText.setText(getResources().getString(R.string.zhengzai));
                        } else if (batteryLevel > 20 && batteryLevel <= 60) {
                            showMediumLowBattery();
                            stateText.setText(getResources().getString(R.string.zhengzai));
                        } else if (batteryLevel > 60 && batteryLevel < 100) {
                            showMediumHighBattery();
                            stateText.setText(getResources().getString(R.string.zhengzai));
                        } else if (batteryLevel == 100) {
                            showFullBattery();
                            stateText.setText(getResources().getString(R.string.power_man));
                            predictText.setVisibility(View.GONE);
                        }
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:// 放电
                        if (idleAnimation == null) {
                            initIdleAnimation();
                        }
                        batteryImage.startAnimation(idleAnimation);
                        predictText.setText(getResources().getString(R.string.predict_need));
                        predictText.setVisibility(View.VISIBLE);
                        stateText.setText(getResources().getString(R.string.fandian));
                        // The bottom layout is shown only for charging and full status and hidden
                        // while discharging or not charging.
                        bottomLayout.setVisibility(View.GONE);
                        if (batteryLevel > 0 && batteryLevel <= 20) {
                            showLowBattery();
                        } else if (batteryLevel > 20 && batteryLevel <= 60) {
                            showMediumLowBattery();
                        } else if (batteryLevel > 60 && batteryLevel < 100) {
                            showMediumHighBattery();
                        } else if (batteryLevel == 100) {
                            showFullBattery();
                        }

                        // The discharge estimate is level / 6 hours above 80 and level / 8 hours
                        // from 0 to 80. At 90: 15.00 hours is 900 minutes, shown as 15 hours 0
                        // minutes; at 50: 6.25 hours is 375 minutes, shown as 6 hours 15 minutes.
                        if (batteryLevel <= 100 && batteryLevel > 80) {
                            double remainingHours = scaledDivide(batteryLevel, 6, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 80 && batteryLevel > 60) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 60 && batteryLevel > 40) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 40 && batteryLevel > 20) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 20 && batteryLevel >= 0) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        }
                        break;
                    // Not-charging status uses the same idle animation, tiers and level-based
                    // estimate as discharging; only the state label differs.
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        if (idleAnimation == null) {
                            initIdleAnimation();
                        }
                        batteryImage.startAnimation(idleAnimation);
                        predictText.setText(getResources().getString(R.string.predict_need));
                        predictText.setVisibility(View.VISIBLE);
                        stateText.setText(getResources().getString(R.string.meiyou_power));
                        bottomLayout.setVisibility(View.GONE);
                        if (batteryLevel > 0 && batteryLevel <= 20) {
                            showLowBattery();
                        } else if (batteryLevel > 20 && batteryLevel <= 60) {
                            showMediumLowBattery();
                        } else if (batteryLevel > 60 && batteryLevel < 100) {
                            showMediumHighBattery();
                        } else if (batteryLevel == 100) {
                            showFullBattery();
                        }

                        // Same tiers as the discharging case: 6 as the divisor above 80, 8 as the
                        // divisor at 80 and below.
                        if (batteryLevel <= 100 && batteryLevel > 80) {
                            double remainingHours = scaledDivide(batteryLevel, 6, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 80 && batteryLevel > 60) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 60 && batteryLevel > 40) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 40 && batteryLevel > 20) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        } else if (batteryLevel <= 20 && batteryLevel >= 0) {
                            double remainingHours = scaledDivide(batteryLevel, 8, 2);
                            double remainingMinutes = 60 * remainingHours;
                            int hours = (int) remainingMinutes / 60;
                            int minutes = (int) remainingMinutes % 60;
                            remainTimeText.setText(hours + hourUnit + minutes + minuteUnit);
                        }
                        break;
                    // Unlike the charging case, this leaves the predict line's visibility as the
                    // last broadcast set it.
                    case BatteryManager.BATTERY_STATUS_FULL:
                        if (chargingAnimation == null) {
                            initChargingAnimation();
                        }
                        batteryImage.startAnimation(chargingAnimation);
                        predictText.setText(getResources().getString(R.string.chongman_time));
                        stateText.setText(getResources().getString(R.string.power_man));
                        bottomLayout.setVisibility(View.VISIBLE);
                        if (batteryLevel > 0 && batteryLevel <= 20) {
                            showLowBattery();
                        } else if (batteryLevel > 20 && batteryLevel <= 60) {
                            showMediumLowBattery();
                        } else if (batteryLevel > 60 && batteryLevel < 100) {
                            showMediumHighBattery();
                        } else if (batteryLevel == 100) {
                            showFullBattery();
                        }
                        break;
                }
            }

        }
    };

    /**
     * Must run before initWaveDrawable, which installs its drawable into batteryImage, and before
     * the receiver updates any of these fields.
     */
    private void bindViews(View view) {
        batteryImage = (ImageView) view.findViewById(R.id.iv_chongdian);
        remainTimeText = (TextView) view.findViewById(R.id.tv_chongman_time);
        percentText = (TextView) view.findViewById(R.id.tv_shenxia_count);
        stateText = (TextView) view.findViewById(R.id.tv_chongdian_state);
        predictText = (TextView) view.findViewById(R.id.tv_yuji);
        backImage = (ImageView) view.findViewById(R.id.iv_back);
        middleImage = (ImageView) view.findViewById(R.id.iv_zhongjian);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_buttom_item);

        // zuo
        leftImage1 = (ImageView) view.findViewById(R.id.iv_zuo1);
        leftImage2 = (ImageView) view.findViewById(R.id.iv_zuo2);
        leftImage3 = (ImageView) view.findViewById(R.id.iv_zuo3);

        // you
        rightImage1 = (ImageView) view.findViewById(R.id.iv_you1);
        rightImage2 = (ImageView) view.findViewById(R.id.iv_you2);
        rightImage3 = (ImageView) view.findViewById(R.id.iv_you3);

        // 修改字体
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN Condensed Bold.ttf");
        percentText.setTypeface(typeFace);
        remainTimeText.setTypeface(typeFace);

        // Both drawables are loaded from resources at bind time.
        circleDrawable = getResources().getDrawable(R.drawable.battery_circle_two);
        batteryDrawable = getResources().getDrawable(R.drawable.battery_2yes);
    }

    /**
     * Called from onCreateView and, if the field is still null, again from the receiver.
     */
    private void initChargingAnimation() {
        // 创建旋转动画
        chargingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
        // 动画的 插补器，控制动画的变化速度
        chargingAnimation.setInterpolator(new LinearInterpolator());// 设置插值器
    }

    /**
     * Builds the rotation animation shown while discharging or not charging; it uses the same
     * setup as initChargingAnimation with a different animation resource.
     */
    private void initIdleAnimation() {
        // 创建旋转动画
        idleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate1);
        // 动画的 插补器，控制动画的变化速度
        idleAnimation.setInterpolator(new LinearInterpolator());// 设置插值器
    }

    /**
     * Registering for the battery-changed action makes the system deliver the current battery
     * state to the receiver without waiting for a change.
     */
    private void registerBatteryReceiver() {
        batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        // 注册BroadcastReceiver
        getActivity().registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Requires bindViews to have run first, since it sets the drawable on batteryImage.
     */
    private void initWaveDrawable() {
        waveDrawable = new WaterWaveDrawable(getActivity(), R.drawable.home_fixed_img);
        batteryImage.setImageDrawable(waveDrawable);
        // Turns off indeterminate mode so the drawable is drawn at the level set on it.
        waveDrawable.setIndeterminate(false);
        waveDrawable.setWaveAmplitude(15);
        waveDrawable.setWaveLength(600);
        waveDrawable.setWaveSpeed(5);
    }

    /**
     * 提供精确的除法运算，结果按指定小数位四舍五入
     *
     * @param v     被除数
     * @param v2    除数
     * @param scale 小数点后保留几位
     * @return 两数相除并四舍五入后的结果
     */
    public double scaledDivide(double v, double v2, int scale) {
        // A negative scale is rejected before any division.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Building the decimals from Double.toString keeps the short decimal form of each value,
        // such as 0.1, rather than its exact binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half up to the given scale, so 150 / 90 = 1.666... becomes 1.67; a zero divisor
        // would throw, but every caller divides by a constant or by a level already checked to be
        // above 0.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 设置电池电量显示
    public void showLowBattery() {
        // Low tier, levels 1 to 20: middleImage and rightImage2 get the beijing background and
        // rightImage1 uses battery_3_1; the higher tiers turn more of these segments to huibai.
        leftImage3.setImageResource(R.drawable.battery_1_2);
        leftImage2.setBackgroundColor(getResources().getColor(R.color.huibai));
        leftImage1.setImageResource(R.drawable.battery_2_1);
        middleImage.setBackgroundColor(getResources().getColor(R.color.beijing));
        rightImage1.setImageResource(R.drawable.battery_3_1);
        rightImage2.setBackgroundColor(getResources().getColor(R.color.beijing));
        rightImage3.setImageResource(R.drawable.battery_1yes);
    }

    /**
     * Levels 21 to 60: middleImage turns huibai, while rightImage2 stays beijing.
     */
    public void showMediumLowBattery() {
        leftImage3.setImageResource(R.drawable.battery_1_2);
        leftImage2.setBackgroundColor(getResources().getColor(R.color.huibai));
        leftImage1.setImageResource(R.drawable.battery_2_2);
        middleImage.setBackgroundColor(getResources().getColor(R.color.huibai));
        rightImage1.setImageResource(R.drawable.battery_1_2);
        rightImage2.setBackgroundColor(getResources().getColor(R.color.beijing));
        rightImage3.setImageResource(R.drawable.battery_1yes);
    }

    /**
     * Levels 61 to 99: middleImage and rightImage2 are both huibai, and rightImage1 uses
     * battery_3_2.
     */
    public void showMediumHighBattery() {
        leftImage3.setImageResource(R.drawable.battery_1_2);
        leftImage2.setBackgroundColor(getResources().getColor(R.color.huibai));
        leftImage1.setImageResource(R.drawable.battery_2_2);
        middleImage.setBackgroundColor(getResources().getColor(R.color.huibai));
        rightImage1.setImageResource(R.drawable.battery_3_2);
        rightImage2.setBackgroundColor(getResources().getColor(R.color.huibai));
        rightImage3.setImageResource(R.drawable.battery_1yes);
    }

    /**
     * Same as the 61 to 99 tier except that rightImage3 uses battery_2yes instead of battery_1yes.
     */
    public void showFullBattery() {
        leftImage3.setImageResource(R.drawable.battery_1_2);
        leftImage2.setBackgroundColor(getResources().getColor(R.color.huibai));
        leftImage1.setImageResource(R.drawable.battery_2_2);
        middleImage.setBackgroundColor(getResources().getColor(R.color.huibai));
        rightImage1.setImageResource(R.drawable.battery_3_2);
        rightImage2.setBackgroundColor(getResources().getColor(R.color.huibai));
        rightImage3.setImageResource(R.drawable.battery_2yes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        // 注册广播
        registerBatteryReceiver();
        // 动画
        initChargingAnimation();
        initIdleAnimation();
        // The unit strings must be set before the receiver's first update, or its time text would
        // contain "null" in their place.
        hourUnit = getResources().getString(R.string.xioashi);
        minuteUnit = getResources().getString(R.string.fenzhong);
        // bindViews comes before initWaveDrawable because the wave drawable is installed in the
        // bound batteryImage.
        bindViews(view);
        initWaveDrawable();
        return view;
    }

    /**
     * Undoes onCreateView's registration so the activity stops delivering battery broadcasts to
     * this fragment, then stops the rotation on the battery image.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除广播
        getActivity().unregisterReceiver(batteryReceiver);
        batteryImage.clearAnimation();
    }
}
