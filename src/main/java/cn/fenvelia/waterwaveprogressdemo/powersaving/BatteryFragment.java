/*
 * Shows the device's battery state on the home screen. A broadcast receiver is registered in
 * onCreateView and reads level, voltage, temperature, status and health from each battery-changed
 * intent. It writes these into the views that bindViews looks up, and a water-wave drawable's fill
 * height follows the charge level. The receiver writes to those view fields, so it depends on
 * onCreateView having bound them, and onDestroy undoes the registration. Clicks open settings, a
 * feedback email or the store page, or run a two-second spinning animation before opening the
 * optimize screen and restoring the water level from the last received level.
 */
package cn.fenvelia.waterwaveprogressdemo.powersaving;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvelia.waterwaveprogressdemo.view1.GetNoSystemAppActivity;
import cn.fenvelia.waterwaveprogressdemo.view1.SettingActivity;

import co1m.lix1ia151o1ng.bat1te.R;

import com.wave.view.drawable.WaterWaveDrawable;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 省电首页
 */


public class BatteryFragment extends Fragment implements View.OnClickListener {
    /**
     * 电池状态监听器
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Only ACTION_BATTERY_CHANGED updates anything; the low, okay and power-connected actions
        // in the filter reach this method but fall through every branch.
        @Override
        public void onReceive(Context context, Intent intent) {

            // setupWaveView normally creates the drawable already; one made here is not attached
            // to waveView, and setupWaveView later overwrites the field with its own drawable.
            if (waveDrawable == null) {
                waveDrawable = new WaterWaveDrawable(getActivity(), R.drawable.home_fixed_img);
            }
            decimalFormat = new DecimalFormat("0.00");

            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                //获取当前电量
                level = intent.getIntExtra("level", 0);
                // Turns the 0–100 percentage into a drawable level with a multiplier that depends
                // on the band: 90 gives 90*80+1 = 7201, 70 and 50 give 6301 and 4501, 30 gives
                // 3901, and 10 gives 1301. A level of 0 leaves the previous water height
                // unchanged.
                if (level != 0 ) {
                    if (level <= 100 && level > 80) {
                        waveDrawable.setLevel(level * 80 + 1);
                    } else if (level <= 80 && level > 60) {
                        waveDrawable.setLevel(level * 90 + 1);
                    } else if (level <= 60 && level > 40) {
                        waveDrawable.setLevel(level * 90 + 1);
                    } else if (level <= 40 && level > 20) {
                        waveDrawable.setLevel(level * 130 + 1);
                    } else if (level <= 20 && level >= 0) {
                        waveDrawable.setLevel(level * 130 + 1);
                    }
                }
                // Both texts show the raw percentage, so a missing extra displays as 0%.
                quantityText.setText(level + "%");
                seaDepthText.setText(level + "%");

                //获取当前电压
                int voltage = intent.getIntExtra("voltage", 0);
                // Divides the raw value by 1000 and rounds half up to one decimal: 4123 becomes
                // 4.1 and 4150 becomes 4.2.
                double voltage_v = divideRounded(voltage, 1000, 1);
                voltageText.setText(voltage_v + "V");

                //获取当前温度
                int temperature = intent.getIntExtra("temperature", 0);
                // The raw value is in tenths of a degree, and integer division truncates rather
                // than rounds: 357 shows as 35°C, and -5 shows as 0°C.
                temperatureText.setText(temperature / 10 + "°C");

                //获取电池状态
                statusText = null;
                // Each of the five BatteryManager status constants maps to a label; any other
                // value leaves statusText null, because it was reset just above.
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        statusText = "充电状态";
                        break;

                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        statusText = "放电状态";
                        break;

                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        statusText = "未充电";
                        break;

                    case BatteryManager.BATTERY_STATUS_FULL:
                        statusText = "充满电";
                        break;

                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        statusText = "未知道状态";
                        break;
                }

                //获取电池健康状态
                int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
                // Health values not listed here leave the previous text in batteryStateText
                // untouched, since no default branch clears it.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        batteryStateText.setText(getResources().getString(R.string.error));
                        break;

                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        batteryStateText.setText(getResources().getString(R.string.to_hot));
                        break;

                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        batteryStateText.setText(getResources().getString(R.string.no_power));
                        break;

                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        batteryStateText.setText(getResources().getString(R.string.high_pressure));
                        break;

                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        batteryStateText.setText(getResources().getString(R.string.fine));
                        break;
                }
            }
        }
    };
    /**
     * 广播过滤器
     */
    private IntentFilter batteryFilter;

    private TextView seaDepthText;
    private ImageView messageIcon;
    private TextView batteryStateText;
    private ImageView chargeIcon;
    private TextView temperatureText;
    private TextView voltageText;
    private TextView quantityText;
    private Button optimizeButton;
    /**
     * 波纹视图
     */
    private ImageView waveView;
    /**波浪背景*/
    private WaterWaveDrawable waveDrawable;
    private DecimalFormat decimalFormat;
    /**电池状态文字*/
    private String statusText;
    private LinearLayout detectLayout;
    /**转轮*/
    private Animation rotateAnimation;
    /**电量*/
    private int level;
    private ImageView settingIcon;

    /**
     * 注册监听电量广播
     */
    private void registerBatteryReceiver() {
        // Because ACTION_BATTERY_CHANGED is a sticky broadcast, registering brings the current
        // battery state without waiting for a change. The receiver then writes to views that
        // onCreateView binds right after this call.
        batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        getActivity().registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        // The casts must match the widget types in fragment_home. Each clickable view below sends
        // its clicks to this fragment's onClick, which tells them apart by id.
        messageIcon = (ImageView) view.findViewById(R.id.iv_message);
        chargeIcon = (ImageView) view.findViewById(R.id.iv_dianzang);
        optimizeButton = (Button) view.findViewById(R.id.bt_optimize);
        waveView = (ImageView) view.findViewById(R.id.iv_water_wave);
        seaDepthText = (TextView) view.findViewById(R.id.tv_haiShen);
        batteryStateText = (TextView) view.findViewById(R.id.tv_battery_state);
        temperatureText = (TextView) view.findViewById(R.id.tv_temperature);
        voltageText = (TextView) view.findViewById(R.id.tv_voltage);
        quantityText = (TextView) view.findViewById(R.id.tv_quantity);
        detectLayout = (LinearLayout) view.findViewById(R.id.ll_jiance);
        settingIcon = (ImageView) view.findViewById(R.id.iv_setting_icon);
        messageIcon.setOnClickListener(this);
        chargeIcon.setOnClickListener(this);
        optimizeButton.setOnClickListener(this);
        waveView.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        //按钮透明度
        optimizeButton.getBackground().setAlpha(100);
        //自定义字体
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN Condensed Bold.ttf");

        // Needs waveView, which was found above, so it must stay after the findViewById calls.
        setupWaveView();

    }

    /**
     * 设置波浪动画
     */
    private void setupWaveView() {

        // Always replaces the field, including any drawable the receiver created first.
        // Non-indeterminate mode makes setLevel control the water height, and the amplitude,
        // length and speed values set the look of the wave.
        waveDrawable = new WaterWaveDrawable(getActivity(), R.drawable.home_fixed_img);
        waveView.setImageDrawable(waveDrawable);
        waveDrawable.setIndeterminate(false);
        waveDrawable.setWaveAmplitude(15);
        waveDrawable.setWaveLength(600);
        waveDrawable.setWaveSpeed(5);

    }

    /**
     * 构造反馈信息
     */
    private String buildFeedbackText() {
        // The country code, not the language, decides the prefix: "CN" gives the Chinese word. The
        // result looks like "建议-Label\n(V1.2),CN, 28". If the package lookup throws, the version
        // stays empty and shows as "(V)".
        PackageManager packageManager = getActivity().getPackageManager();
        String language = Locale.getDefault().getCountry();
        boolean isChina = language.equals("CN");
        String advice = isChina ? "建议" : "Suggections";
        String app_name = getActivity().getApplicationInfo().loadLabel(packageManager).toString();
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        return String.format("%s-%s\n(V%s),%s, %s", advice, app_name, versionName, language, String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * 相除并按指定小数位数四舍五入
     */
    public double divideRounded(double value, double value2, int scale) {

        // A scale of 0 is allowed and rounds to a whole number. A negative scale throws before any
        // division, and a zero divisor makes divide throw ArithmeticException.
        if(scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        // Building from Double.toString keeps the short decimal form, so 0.1 stays exactly 0.1
        // rather than its long binary expansion.
        BigDecimal valueBigDecimal = new BigDecimal(Double.toString(value));
        BigDecimal valueBigDecimal2 = new BigDecimal(Double.toString(value2));
        return valueBigDecimal.divide(valueBigDecimal2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }



    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids without a case, such as the charge icon's, are
        // handled only if listed here.
        switch (v.getId()) {
            case R.id.iv_setting_icon:
                //点击跳入设置界面
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // Sends an email with the app label as subject and the feedback text as body. If
            // building the body throws, the error is printed and the chooser still opens without a
            // body.
            case R.id.iv_message:
                //发邮件联系作者
                Uri mailUri = Uri.parse("mailto:contact@app.example");
                Intent mailIntent=new Intent(Intent.ACTION_SENDTO,mailUri);
                final PackageManager packageManager = getActivity().getPackageManager();
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getApplicationInfo().loadLabel(packageManager).toString());
                try{
                    mailIntent.putExtra(Intent.EXTRA_TEXT, buildFeedbackText());
                }catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(Intent.createChooser(mailIntent, ""));
                break;
            // The market: scheme needs an app that handles it. When none exists, the exception is
            // caught and printed, so the click has no visible effect.
            case R.id.iv_dianzang:
                //进入play商店点赞
                Uri storeUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUri);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(storeIntent);
                } catch (ActivityNotFoundException e) {
                    // No app-store app is installed to open the page.
                    e.printStackTrace();
                }
                break;
            // Fills the wave completely, at 10000, and swaps to the rolling background while
            // hiding the level text and button. The runnable below reverses each of these changes
            // after 2000 ms.
            case R.id.bt_optimize:
                //转动优化动画
                waveView.setBackground(getResources().getDrawable(R.drawable.home_roll_img));
                detectLayout.setVisibility(View.VISIBLE);
                seaDepthText.setVisibility(View.GONE);
                optimizeButton.setVisibility(View.GONE);
                waveDrawable.setLevel(10000);
                waveView.startAnimation(rotateAnimation);

               // The Handler is created on the main thread inside onClick, so the runnable also
               // runs there and can touch views.
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       // Back pressed within the two seconds detaches the fragment: nothing to open or restore.
                       if (!isAdded()) {
                           return;
                       }
                       //进入一键优化页面
                       startActivity(new Intent(getActivity(), GetNoSystemAppActivity.class));
                       waveView.clearAnimation();
                       waveView.setBackground(getResources().getDrawable(R.drawable.home_fixed_2img));
                       seaDepthText.setVisibility(View.VISIBLE);
                       detectLayout.setVisibility(View.GONE);
                       optimizeButton.setVisibility(View.VISIBLE);
                       //恢复电量水位
                       if (level != 0 ) {
                           if (level <= 100 && level > 80) {
                               waveDrawable.setLevel(level * 80 + 1);
                           } else if (level <= 80 && level > 60) {
                               waveDrawable.setLevel(level * 90 + 1);
                           } else if (level <= 60 && level > 40) {
                               waveDrawable.setLevel(level * 90 + 1);
                           } else if (level <= 40 && level > 20) {
                               waveDrawable.setLevel(level * 130 + 1);
                           } else if (level <= 20 && level >= 0) {
                               waveDrawable.setLevel(level * 130 + 1);
                           }
                       }
                   }
               }, 2000);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering before bindViews is safe only because delivery to the receiver comes after
        // this method returns and the views are set.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        registerBatteryReceiver();

        //转轮
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView. It uses getActivity, so it relies
        // on the fragment still being attached when onDestroy runs.
        getActivity().unregisterReceiver(batteryReceiver);
        waveView.clearAnimation();
    }
}
