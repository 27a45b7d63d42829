/*
 * Assorted helpers the SDK uses for device state, app metadata, text input, external files, URLs
 * and generated codes. Many methods reach the application through ApplicationHolder, so it must be
 * set before they run. Most catch exceptions and return a fixed fallback instead of throwing.
 * getAppId and getAppSecret both read manifest meta-data through getMetaData, using keys held in
 * AppKeys.
 */
package com.melvilia.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvilia.gamesdk.config.AppKeys;
import com.melvilia.gamesdk.screen.ApplicationHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Random;

public class DeviceUtils {

    /**
     * 获取手机SIM卡状态
     * 0没有SIM，1有
     */
    public static int getSimStatus() {
        // Defaults to 1, so any SIM state other than absent or unknown, and any exception, reports
        // a SIM as present.
        int status = 1;
        try {
            TelephonyManager tm = (TelephonyManager) ApplicationHolder.getApplication().getApplicationContext().getSystemService(Activity.TELEPHONY_SERVICE);
            switch (tm.getSimState()) {
                case TelephonyManager.SIM_STATE_ABSENT: {
                    status = 0;
                    break;
                }
                case TelephonyManager.SIM_STATE_UNKNOWN: {
                    status = 0;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * 获取手机的充电状态
     * 0没有充电 or 不支持充电，1充电
     */
    public static int getChargingState(Activity activity) {
        int chargeStatus = 0;
        try {
            // Registering with a null receiver only returns the last sticky battery broadcast;
            // nothing stays registered.
            Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Full counts as charging, so a device at 100% on the charger reports 1; any other
            // status, including the -1 default, reports 0.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            if (isCharging) {
                chargeStatus = 1;
            } else {
                chargeStatus = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chargeStatus;
    }

    public static String getMetaData(Context context, String key) {
        // A null context, a null or empty key, no package manager, no meta-data bundle or a
        // missing key all return null.
        if (context == null || TextUtils.isEmpty(key)) return null;
        PackageManager pm;
        ApplicationInfo info = null;
        try {
            pm = context.getPackageManager();
            if (pm == null) return null;
            info = pm.getApplicationInfo(
                    context.getApplicationInfo().packageName,
                    PackageManager.GET_META_DATA);
            if (info == null) return null;
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Any meta-data type is turned into text with toString, so an integer entry 123 comes back
        // as "123".
        return info.metaData.get(key).toString();
    }

    public static void togglePasswordVisibility(EditText passwordInputEt, ImageView togglePasswordIcon, int eyeOpenResourceId, int eyeCloseResourceId) {
        int cursorPosition = passwordInputEt.getSelectionStart(); // 保存光标位置
        // Only the exact text-plus-password type counts as hidden. Any other type, including
        // visible-password, is switched to hidden with the closed-eye icon; a hidden field becomes
        // visible with the open-eye icon.
        if (passwordInputEt.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            togglePasswordIcon.setImageResource(eyeCloseResourceId);
        } else {
            passwordInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            togglePasswordIcon.setImageResource(eyeOpenResourceId);
        }
        passwordInputEt.setSelection(cursorPosition); // 恢复光标位置
    }

    /**
     * 读取外部文件
     *
     * @param fname 文件名
     */
    public static String readExternalFile(String fname) {
        // Returns "" when external storage is not mounted and null when reading throws, for
        // example when the file is missing. The bytes are read in 1024-byte chunks and decoded
        // together with the platform default charset.
        String res = null;
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                // 獲得文件的總路徑
                String fileName = Environment.getExternalStorageDirectory()
                        .getCanonicalPath() + "/" + fname;
                // 指定一個輸入流
                FileInputStream fis = new FileInputStream(fileName);
                // 獲得字符數組
                byte[] buffer = new byte[1024];
                int len = 0;

                while ((len = fis.read(buffer)) > 0) {
                    content.write(buffer, 0, len);
                }
                fis.close();
            }
            res = content.toString();

        } catch (Exception e) {

        }

        return res;
    }

    /**
     * 写文件
     *
     * @param fname 文件名
     * @param value 内容
     */
    public static void writeExternalFile(String fname, String value) {
        try {
            // Writes to a path under the external storage root and replaces any existing file; the
            // text is encoded with the platform default charset, and every failure is ignored.
            String fileName = Environment.getExternalStorageDirectory()
                    .getCanonicalPath() + "/" + fname;
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(value.getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * 获取应用id
     */
    public static String getAppId() {
        // Returns null when the manifest meta-data has no entry under the application id key.
        return DeviceUtils.getMetaData(ApplicationHolder.getApplication().getApplicationContext(), AppKeys.sdkAppId);
    }

    /**
     * 打开一个网址
     */
    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // A URL that no activity can handle, or a null url, ends in the catch and nothing
            // opens.
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取app name
     */
    public static String getAppName(String pkgName) {
        try {
            PackageManager packageManager = ApplicationHolder.getApplication().getPackageManager();
            // Returns "" when the package is not installed, and the application label otherwise.
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return null;
            }
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppSecret() {
        return DeviceUtils.getMetaData(ApplicationHolder.getApplication().getApplicationContext(),
                AppKeys.sdkAppKey);
    }

    /**
     * @return 新的手机号，第3至10位为*
     */
    public static String maskPhoneMiddle(String phone) {
        try {
            // Only 11-character strings starting with "1" are masked; anything else, including
            // null, is returned as given.
            if (!TextUtils.isEmpty(phone) &&
                    phone.startsWith("1") && phone.length() == 11) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < phone.length(); i++) {
                    char c = phone.charAt(i);
                    // Indices 2 to 9 become stars: "13812345678" gives "13********8".
                    if (i >= 2 && i <= 9) {
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * 获取当前app的名字
     */
    public static String getCurrentAppName() {
        return getAppName(ApplicationHolder.getApplication().getPackageName());
    }

    public static String maskPhoneInner(String phone) {
        try {
            if (!TextUtils.isEmpty(phone) &&
                    phone.startsWith("1") && phone.length() == 11) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < phone.length(); i++) {
                    char c = phone.charAt(i);
                    // Indices 3 to 6 become stars: "13812345678" gives "138****5678"; other input
                    // is returned unchanged.
                    if (i >= 3 && i <= 6) {
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    public static String getPackageName() {
        return ApplicationHolder.getApplication().getPackageName();
    }

    public static String getUrlOrigin(String url) {
        try {
            URL urlObject = new URL(url);
            return urlObject.getProtocol() + "://" + urlObject.getHost()
                    + (urlObject.getPort() == -1 ? "" : ":" + urlObject.getPort());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成唯一id
     */
    public static String generateUniqueId() {
        // Neither part is zero-padded, so the random value adds one to six digits and the id
        // length varies.
        Random random = new Random();
        // The random part is appended to the seconds value.
        return "dy" + System.currentTimeMillis() / 1000 + random.nextInt(1000000);
    }

    /**
     * 生成验证码
     */
    public static String generateRandomCode() {
        String code = randomLetters();
        // Math.random() * 9 + 1 lies in [1, 10), so the cast gives 100000 to 999999, and the code
        // is two letters followed by six digits.
        double number = (Math.random() * 9 + 1) * 100000;
        code += (int) number;
        return code;
    }

    public static String getDelimiter() {
        return "_#@@@$$@#__$#";
    }

    public static String randomLetters() {
        // The alphabet leaves out i, l and o, 23 letters in all.
        String letters = "abcdefghjkmnpqrstuvwxyz";
        String subStr = "";
        for (int i = 0; i < 2; i++) {
            try {
                // Math.random() is below 1, so the index stays within 0 to 22.
                int code = (int) (Math.random() * letters.length());
                subStr += letters.charAt(code);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return subStr;
    }

}
