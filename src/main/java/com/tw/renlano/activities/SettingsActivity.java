/*
 * Shows and edits the recording options kept in the private preferences file
 * "sound_recorder_data": output format, quality, mute while recording, hidden notification and
 * custom file naming. initViews reads each value with a resource default and sets the three
 * switches, then attaches the check listener. updateLabels turns the stored format and quality
 * numbers into list positions for their labels. Switch changes are written at once in
 * onCheckedChanged, list choices come back through onOptionSelected, and the restore dialog
 * answers through onDialogAccepted. Turning mute on may first need notification policy access,
 * which is granted on a system screen whose return is handled in onActivityResult.
 */
package com.tw.renlano.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.tw.belrovio.base.BaseActivity;
import com.tw.renlano.R;

import unnamed.ConfirmDialog;
import unnamed.EvaluateDialog;
import unnamed.ListDialog;
import unnamed.DialogCancelListener;
import unnamed.OptionListener;
import unnamed.DialogDismissListener;
import unnamed.DialogAcceptListener;

/**
 * Dialogs and the system screen report back by request code: 12 for notification policy access, 16
 * for the quality list, 17 for the format list and 18 for the restore confirmation.
 */
public class SettingsActivity extends BaseActivity implements OptionListener, DialogCancelListener, DialogAcceptListener, DialogDismissListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.ll_back)
    public LinearLayout llBack;
    @BindView(R.id.mute_switch)
    public Switch muteSwitch;
    @BindView(R.id.rl_mute)
    public RelativeLayout rlMute;
    @BindView(R.id.rename_switch)
    public Switch renameSwitch;
    @BindView(R.id.rl_rename)
    public RelativeLayout rlRename;
    @BindView(R.id.notification_switch)
    public Switch notificationSwitch;
    @BindView(R.id.rl_notification)
    public RelativeLayout rlNotification;
    @BindView(R.id.tv_format)
    public TextView tvFormat;
    @BindView(R.id.rl_format)
    public RelativeLayout rlFormat;
    @BindView(R.id.tv_quality)
    public TextView tvQuality;
    @BindView(R.id.rl_quality)
    public RelativeLayout rlQuality;
    @BindView(R.id.rl_restore)
    public RelativeLayout rlRestore;
    @BindView(R.id.rl_privacy)
    public RelativeLayout rlPrivacy;
    @BindView(R.id.rl_about)
    public RelativeLayout rlAbout;
    @BindView(R.id.rl_feedback)
    public RelativeLayout rlFeedback;
    /**
     * Loaded in initViews; every handler below reads or writes through it, so it must be set
     * before any switch or dialog callback runs.
     */
    public SharedPreferences prefs = null;//选项偏好
    public Context context;
    /**
     * The stored format is 1-based: selectedFormat 1 matches formatIndex 0, the first entry of
     * format_file. All four numbers stay -1 until initViews and updateLabels have run.
     */
    public int selectedFormat = -1;
    /**
     * The stored quality is one of 2, 5 or 7, matching qualityIndex 0, 1 and 2 in quality_file.
     */
    public int selectedQuality = -1;
    public int formatIndex = -1;
    public int qualityIndex = -1;
    public boolean muteMode = false;
    public boolean hideNotification = false;
    public boolean renameEnabled = false;

    /**
     * Opens this screen from the given activity with no extras; everything shown is read from
     * preferences.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews() {
        if (prefs == null) {//获取选项偏好
            prefs = getSharedPreferences("sound_recorder_data", MODE_PRIVATE);
        }
        selectedFormat = prefs.getInt("selected_recording_format", getResources().getInteger(R.integer.default_format));
        // The key is spelled "selected_recording_qulity", and every read and write in this class
        // uses that same spelling.
        selectedQuality = prefs.getInt("selected_recording_qulity", getResources().getInteger(R.integer.default_quality));
        muteMode = prefs.getBoolean("selected_recording_mute", getResources().getBoolean(R.bool.isMuteMode));
        hideNotification = prefs.getBoolean("selected_recording_notification", getResources().getBoolean(R.bool.isHideNotification));
        renameEnabled = prefs.getBoolean("selected_recording_rename", getResources().getBoolean(R.bool.isRename));
        // The switches are set before the listener is attached, so showing their saved state does
        // not call onCheckedChanged and cannot open the notification policy screen or rewrite
        // preferences.
        muteSwitch.setChecked(muteMode);
        notificationSwitch.setChecked(hideNotification);
        renameSwitch.setChecked(renameEnabled);
        muteSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        renameSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void initListeners() {
        updateLabels();
    }

    /**
     * Relies on initViews having loaded selectedFormat and selectedQuality. Example: a stored
     * format of 2 gives formatIndex 1, the second format_file entry, and a stored quality of 5
     * gives qualityIndex 1.
     */
    public final void updateLabels() {//根据保存的设置来初始化label
        formatIndex = selectedFormat - 1;
        tvFormat.setText(getResources().getStringArray(R.array.format_file)[formatIndex]);
        // Only the three values 2, 5 and 7 set qualityIndex; any other value leaves it as it was.
        if (selectedQuality == 7) {
            qualityIndex = 2;
        }
        if (selectedQuality == 5) {
            qualityIndex = 1;
        }
        if (selectedQuality == 2) {
            qualityIndex = 0;
        }
        tvQuality.setText(getResources().getStringArray(R.array.quality_file)[qualityIndex]);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        context = this;
    }

    @Override
    public void onOptionSelected(CharSequence text, int index, int requestCode) {//选项回调
        switch (requestCode) {
            case 16://录音质量
                tvQuality.setText(text);
                qualityIndex = index;
                // This is the inverse of the mapping in updateLabels; for example, position 2
                // stores 7.
                if (index == 0) {
                    selectedQuality = 2;
                }
                if (index == 1) {
                    selectedQuality = 5;
                }
                if (index == 2) {
                    selectedQuality = 7;
                }
                // apply() writes in the background, but the fields already hold the new value, so
                // the next dialog preselects it at once.
                prefs.edit().putInt("selected_recording_qulity", selectedQuality).apply();
                break;
            case 17://录音文件格式
                tvFormat.setText(text);
                formatIndex = index;
                // Position 0 is stored as format 1.
                selectedFormat = formatIndex + 1;
                prefs.edit().putInt("selected_recording_format", selectedFormat).apply();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {//准备静音模式
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Access is checked again rather than trusting resultCode. Below Android 6 there is no
            // such access to check, so mute is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                muteMode = false;
            } else {
                muteMode = true;
            }
            // When this unchecks the switch, onCheckedChanged also runs and stores the same false
            // value.
            muteSwitch.setChecked(muteMode);
            prefs.edit().putBoolean("selected_recording_mute", muteMode).apply();//把选中项记录到偏好
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        switch (buttonView.getId()) {
            case R.id.mute_switch://设置“录音时静音”开关状态
                if (isChecked) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {//设备版本不低于安卓6并且当前无权限管理通知
                        // Neither muteMode nor the preference changes here; onActivityResult
                        // decides once the user comes back.
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivityForResult(intent, 12);//前往通知策略访问设置页
                    } else {//安卓版本低于6或者用户已给予通知策略访问权限
                        muteMode = isChecked;
                        editor.putBoolean("selected_recording_mute", isChecked);
                    }
                } else {
                    muteMode = isChecked;
                    editor.putBoolean("selected_recording_mute", isChecked);
                }
                break;
            case R.id.notification_switch://设置“录音时隐藏通知”开关状态
                hideNotification = isChecked;
                editor.putBoolean("selected_recording_notification", isChecked);
                break;
            case R.id.rename_switch://设置“自定义命名文件”开关状态
                renameEnabled = isChecked;
                editor.putBoolean("selected_recording_rename", isChecked);
                break;
        }
        // Also applied on the path that only starts the settings screen, where the editor holds no
        // changes.
        editor.apply();
    }

    @OnClick({R.id.ll_back, R.id.rl_mute, R.id.rl_rename, R.id.rl_notification, R.id.rl_format, R.id.rl_quality, R.id.rl_restore,
            R.id.rl_privacy, R.id.rl_about, R.id.rl_feedback, R.id.rl_rate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_mute:
                muteSwitch.setChecked(!muteSwitch.isChecked());//设置开关状态
                break;
            case R.id.rl_rename:
                renameSwitch.setChecked(!renameSwitch.isChecked());
                break;
            case R.id.rl_notification:
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                break;
            case R.id.rl_quality://弹出选择录音质量对话框
                // Request code 16 routes the choice to onOptionSelected, and the current
                // qualityIndex is preselected.
                ListDialog.with(this, getSupportFragmentManager())
                        .setTitle(getString(R.string.quality))
                        .setItems(getResources().getStringArray(R.array.quality_file))
                        .setRequestCode(16)
                        .setChoiceMode(ListView.CHOICE_MODE_SINGLE)
                        .setPositiveText(R.string.button_ok)
                        .setSelectedItems(new int[]{qualityIndex}).show();
                break;
            case R.id.rl_format://弹出选择录音格式对话框
                // Request code 17 routes the choice to onOptionSelected, and the current
                // formatIndex is preselected.
                ListDialog.with(this, getSupportFragmentManager())
                        .setTitle(getString(R.string.format))
                        .setItems(getResources().getStringArray(R.array.format_file))
                        .setRequestCode(17)
                        .setChoiceMode(ListView.CHOICE_MODE_SINGLE)
                        .setPositiveText(R.string.button_ok)
                        .setSelectedItems(new int[]{formatIndex}).show();
                break;
            case R.id.rl_about:
                AboutActivity.start(this);
                break;
            case R.id.rl_rate:
                EvaluateDialog.show(this);
                break;
            case R.id.rl_feedback://调用系统邮件app（跨应用）
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi, This is a feedback mail.");
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "Did you get this mail? if so please reply back");
                // The chooser lets the user pick any installed app that handles the message/rfc822
                // type.
                startActivity(Intent.createChooser(emailIntent, "Choose an Email Client"));
                break;
            case R.id.rl_restore:
                // Nothing changes until the user accepts; onDialogAccepted then handles code 18,
                // while cancel and dismiss are ignored.
                ConfirmDialog.with(this, getSupportFragmentManager())
                        .setTitle(R.string.restore_title)
                        .setContent(R.string.restore_content)
                        .setPositiveText(R.string.button_ok)
                        .setNegativeText(R.string.cancel)
                        .setRequestCode(18)
                        .show();
                break;
            case R.id.rl_privacy:
                // Catching ActivityNotFoundException covers devices with no app able to open the
                // link; a toast is shown instead.
                try {//隐私政策
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://privacy.example/policy"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Dismissing or cancelling any dialog here needs no action.
     */
    @Override
    public void onDialogDismissed(int requestCode) {
    }

    @Override
    public void onDialogCancelled(int requestCode) {
    }

    @Override
    public void onDialogAccepted(int requestCode) {
        switch (requestCode) {
            case 18://恢复默认设置
                selectedFormat = getResources().getInteger(R.integer.default_format);
                selectedQuality = getResources().getInteger(R.integer.default_quality);
                muteMode = getResources().getBoolean(R.bool.isMuteMode);
                hideNotification = getResources().getBoolean(R.bool.isHideNotification);
                renameEnabled = getResources().getBoolean(R.bool.isRename);
                muteSwitch.setChecked(muteMode);
                notificationSwitch.setChecked(hideNotification);
                renameSwitch.setChecked(renameEnabled);
                updateLabels();
                prefs.edit().putInt("selected_recording_format", selectedFormat)
                        .putInt("selected_recording_qulity", selectedQuality).apply();
                break;
        }
    }

}
