/*
 * Collects a phone number and country calling code for registration, checks them, and runs two
 * chained server calls before handing off to the verification screen. Button taps are routed by
 * view tag to country selection, the terms checkbox toggle, or the next step. The next step checks
 * the agreement flag and the number format, locks the buttons and shows a progress dialog, then
 * calls WayiLibManager.checkAccount and, on success, sendRegisterSms. The phone and code are saved
 * to SharedPreferences and the register-check activity is opened only when the SMS call succeeds,
 * or when the user confirms after its 801 failure. The chosen country code, its display text and
 * the phone live in static fields, so they outlast a single instance of the screen.
 */
package com.velnotro.wayisdkui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.classdef.CountryInfo;
import com.velnotro.wayisdkui.model.ActivityChanges;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.WayiSDKManager;

import java.util.ArrayList;

/**
 * A result coming back from the register-check activity is passed on to this activity's own
 * caller; see onActivityResult.
 */
public class RegisterPhoneActivity extends Activity {
    private Button btnCombo;
    private EditText etPhone;
    private ImageButton btnCheck;
    private Button btnNext;

    /**
     * Holds six frequently used countries. countryRegularlyItems keeps their names at the same
     * indexes, so a dialog position maps straight back to an entry here.
     */
    private ArrayList<CountryInfo> countryRegularlyAryList;
    private String[] countryRegularlyItems;
    /**
     * Holds the full country list and its parallel name array, filled the same way in initView.
     * The dialog shows the list in insertion order, and it contains codes that also appear in the
     * frequent list.
     */
    private ArrayList<CountryInfo> countryAryList;
    private String[] countryItems;
    /**
     * These are the two entries of the first chooser. Index 0 opens the frequent-country dialog
     * and index 1 opens the full list, matching the branches in selectCountry.
     */
    private CharSequence[] selectItems;

    /**
     * Records whether the terms box is ticked, and processNext refuses to go on while it is false.
     * It starts false for every new instance, unlike the static fields below.
     */
    private boolean isCheck = false;
    /**
     * These are static, so the last chosen country survives the activity being destroyed and
     * recreated in the same process; onCreate fills in Taiwan only while the code is still null.
     * strShowCountry is the button label, and strCountryCode is the value sent with the SMS
     * request and saved to preferences.
     */
    private static String strShowCountry, strCountryCode;

    /**
     * Set from the text field in processNext and read later by checkAccount, sendRegisterSms and
     * toRegisterCheckView. Those calls therefore use the number as it was when Next was pressed,
     * even if the field changes afterwards.
     */
    private static String strPhone;

    /**
     * Created once per instance and reused. It is shown before the account check, hidden on every
     * failure path and on hand-off, and dismissed only in onDestroy.
     */
    private ProgressDialog pgDialog;

    /**
     * One listener serves all three buttons and tells them apart by the string tag initView sets
     * on each. A new button needs both a branch here and a matching setTag call.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
                if (tag.equals("btnCombo")) {
                //選擇國碼按鈕
                selectCountry();
            } else if (tag.equals("btnCheck")) {
                //同意註冊條款按鈕
                check();
            } else if (tag.equals("btnNext")) {
                //下一步按鈕
                next();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to Taiwan on first launch, giving the label "+886  台灣 Taiwan", built the same
        // way the selection dialogs build it. A code chosen earlier is kept.
        if (strCountryCode == null) {
            strCountryCode = "886";
            strShowCountry = "+886  " + "台灣 Taiwan";
        }
        initView();
    }

    private void initView() {
        // The layout, view IDs, strings and drawables are all resolved by name through MethodDef.
        setContentView(MethodDef.getLayout(this, "register_phone_view"));
        final MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);

        selectItems = new CharSequence[] {MethodDef.getString(this, "country"),
                MethodDef.getString(this, "other_country")};
        btnCombo = findViewById(MethodDef.getId(this, "btnCombo"));
        btnCombo.setTag("btnCombo");
        btnCombo.setOnClickListener(onClickListener);
        // Restores the static label, so a returning user sees the country picked before.
        btnCombo.setText(strShowCountry);
        etPhone = findViewById(MethodDef.getId(this, "etPhone"));
        btnCheck = findViewById(MethodDef.getId(this, "btnCheck"));
        btnCheck.setTag("btnCheck");
        btnCheck.setOnClickListener(onClickListener);
        TextView tvAgree = findViewById(MethodDef.getId(this, "tvAgree"));
        btnNext = findViewById(MethodDef.getId(this, "btnNext"));
        btnNext.setTag("btnNext");
        btnNext.setOnClickListener(onClickListener);

        MethodDef.setDisplayScale(333, 65, btnCombo, displayScale);
        MethodDef.setDisplayScale(333, 65, etPhone, displayScale);
        MethodDef.setDisplayScale(27, 27, btnCheck, displayScale);
        MethodDef.setDisplayScale(333, 65, btnNext, displayScale);

        // The dialog is non-cancelable and ignores touches outside it, so the user cannot dismiss
        // it while the account check and SMS request are running. The buttons are also disabled
        // during that time.
        pgDialog = new ProgressDialog(this);
        pgDialog.setIndeterminate(true);
        pgDialog.setCancelable(false);
        pgDialog.setCanceledOnTouchOutside(false);
        pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
        pgDialog.setMessage(MethodDef.getString(this, "automatic_verification"));

        // Builds the name arrays the dialogs display. Index i of each array is the name at index i
        // of its list, and the dialog click handlers rely on this.
        countryRegularlyAryList = getCountryRegularlyList();
        countryRegularlyItems = new String[countryRegularlyAryList.size()];
        for (int i = 0; i < countryRegularlyAryList.size(); i++) {
            CountryInfo info = countryRegularlyAryList.get(i);
            countryRegularlyItems[i] = info.name;
        }

        countryAryList = getCountryList();
        countryItems = new String[countryAryList.size()];
        for (int i = 0; i < countryAryList.size(); i++) {
            CountryInfo info = countryAryList.get(i);
            countryItems[i] = info.name;
        }

        // LinkMovementMethod makes clickable spans in the agreement text respond to taps; without
        // it the links would be drawn but do nothing.
        SpannableStringBuilder style = MethodDef.getHyperlinksStyle(this);
        tvAgree.setText(style);
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 選擇國碼
     */
    private void selectCountry() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MethodDef.getString(this, "type_choose"));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setNeutralButton(MethodDef.getString(this, "cancel"), null);
        // Only two items exist, so any other value of which is ignored. The neutral cancel button
        // has no listener.
        builder.setItems(selectItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    setCountryRegularlyDialog();
                } else if (which == 1) {
                    setCountryDialog();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 勾選 「同意註冊條款」
     */
    private void check() {
        MethodDef.hideKeyboard(this, etPhone);
        // Toggles the flag and swaps the background drawable to match, so the icon follows
        // isCheck.
        if (isCheck) {
            isCheck = false;
            btnCheck.setBackgroundResource(MethodDef.getDrawableResId(this, "icon_checkbox"));
        } else {
            isCheck = true;
            btnCheck.setBackgroundResource(MethodDef.getDrawableResId(this, "icon_checkbox_hover"));
        }
    }

    /**
     * 按下「下一步」按鈕
     */
    private void next() {
        MethodDef.hideKeyboard(this, etPhone);
        processNext();
    }

    /**
     * 設置常用國碼的選擇對話框
     */
    private void setCountryRegularlyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MethodDef.getString(this, "choose_country"));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setNeutralButton(MethodDef.getString(this, "cancel"), null);

        builder.setItems(countryRegularlyItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row and indexes the list directly, because the item array
                // was built in the same order. Picking Hong Kong, for example, sets the label to
                // "+852  香港 Hong Kong" and the code to "852".
                CountryInfo info = countryRegularlyAryList.get(which);
                strShowCountry = "+" + info.code + "  " + info.name;
                btnCombo.setText(strShowCountry);
                strCountryCode = info.code;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 設置國碼的選擇對話框
     */
    private void setCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MethodDef.getString(this, "choose_other_country"));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setNeutralButton(MethodDef.getString(this, "cancel"), null);
        builder.setItems(countryItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Performs the same update as the frequent list. Codes are stored as written, so
                // choosing Bahamas gives the code "1 - 242" with its spaces and dash, and that
                // string is what later goes to sendRegisterSms and to preferences.
                CountryInfo info = countryAryList.get(which);
                strShowCountry = "+" + info.code + "  " + info.name;
                btnCombo.setText(strShowCountry);
                strCountryCode = info.code;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 設置所有UI可用否
     *
     * @param bValue Boolean
     */
    private void setAllUIEnable(boolean bValue) {
        // Only the three buttons are toggled. The phone field stays editable, but the number has
        // already been copied to strPhone.
        btnCheck.setEnabled(bValue);
        btnNext.setEnabled(bValue);
        btnCombo.setEnabled(bValue);
    }

    /**
     * 處理按下「下一步」後的檢查動作
     */
    private void processNext() {
        // The checks run in order: terms ticked, number present, then the Taiwan-specific format.
        // Only a path that passes every check it meets starts the network calls.
        if (!isCheck) {
            MethodDef.displayAlert(this, MethodDef.getString(this, "register_error"),
                    MethodDef.getString(this, "please_check_data"),
                    MethodDef.getString(this, "back"), null);
        } else {
            strPhone = etPhone.getText().toString();

            //手機號碼不能為空值
            if (MethodDef.isEmptyString(strPhone)) {
                etPhone.setText("");
                MethodDef.displayAlert(this, MethodDef.getString(this, "register_error"),
                        MethodDef.getString(this, "please_input_phone"),
                        MethodDef.getString(this, "back"), null);
            } else if ("886".equals(strCountryCode)) {
                //台灣的手機號碼 長度必須為10 且頭兩碼需為 09
                if (strPhone.length() != 10 || !"09".equals(strPhone.substring(0, 2))) {
                    // Reached for Taiwan numbers that are not ten characters or do not start with
                    // "09". Because the length test runs first, substring(0, 2) is evaluated only
                    // on a 10-character string. For example, "0912345678" passes, "912345678"
                    // fails on length, and "0812345678" fails on the prefix.
                    MethodDef.displayAlert(this, MethodDef.getString(this, "register_error"),
                            MethodDef.getString(this, "phone_format_is_wrong"),
                            MethodDef.getString(this, "back"), null);
                } else {
                    // Locks the buttons and shows the spinner before the request, so Next cannot
                    // be pressed again while checkAccount is pending.
                    setAllUIEnable(false);
                    pgDialog.show();
                    checkAccount();
                }
            } else {
                // Other countries get no local format check, and the number is sent as typed.
                setAllUIEnable(false);
                pgDialog.show();
                checkAccount();
            }
        }
    }

    /**
     * 發送phone 驗證帳號狀態
     */
    private void checkAccount() {
        // This is the first server step. Success goes on to sendRegisterSms without touching the
        // UI, so the spinner stays up across both calls. Failure restores the buttons and hides
        // the spinner before any alert.
        WayiLibManager.checkAccount(this, strPhone, new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData dataObject) {
                //帳號狀態為無註冊，發送驗證簡訊
                sendRegisterSms();
            }

            @Override
            public void failure(ResponseData object) {
                setAllUIEnable(true);
                pgDialog.hide();
                // Code 1019 gets a two-button prompt in which the action paired with the cancel
                // string calls finish(), closing this screen; the button paired with determine has
                // no listener. Any other code shows the server's own msg text.
                if (object.code == 1019) {
                    //帳號狀態為已註冊，詢問是否離開註冊對話框
                    MethodDef.displayAlert(RegisterPhoneActivity.this, MethodDef.getString(RegisterPhoneActivity.this, "register_error"),
                            MethodDef.getString(RegisterPhoneActivity.this, "has_account"),
                            MethodDef.getString(RegisterPhoneActivity.this, "determine"), null,
                            MethodDef.getString(RegisterPhoneActivity.this, "cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else {
                    MethodDef.displayAlert(RegisterPhoneActivity.this, MethodDef.getString(RegisterPhoneActivity.this, "register_error"),
                            object.msg, MethodDef.getString(RegisterPhoneActivity.this, "back"), null);
                }
            }
        });
    }

    /**
     * 發送「手機帳號驗證」簡訊
     */
    private void sendRegisterSms() {
        // This is the second server step. It sends the saved number and the country code string
        // exactly as stored.
        WayiLibManager.sendRegisterSms(this, strPhone, strCountryCode, new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData dataObject) {
                toRegisterCheckView();
            }

            @Override
            public void failure(ResponseData object) {
                setAllUIEnable(true);
                pgDialog.hide();

                // For code 801 the determine button goes on to the check screen anyway. The
                // buttons were re-enabled just above, so the screen is usable if the user stays
                // here instead.
                if (object.code == 801) {
                    //已發送過驗證簡訊,提示使用者直接進行下一步
                    MethodDef.displayAlert(RegisterPhoneActivity.this, MethodDef.getString(RegisterPhoneActivity.this, "register_error"),
                            MethodDef.getString(RegisterPhoneActivity.this, "has_sms"),
                            MethodDef.getString(RegisterPhoneActivity.this, "determine"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toRegisterCheckView();
                                }
                            });
                } else {
                    //其它問題,顯示回傳訊息
                    MethodDef.displayAlert(RegisterPhoneActivity.this, MethodDef.getString(RegisterPhoneActivity.this, "register_error"),
                            object.msg, MethodDef.getString(RegisterPhoneActivity.this, "determine"), null);
                }
            }
        });
    }

    /**
     * 轉換至手機驗證頁面
     */
    private void toRegisterCheckView() {
        // The preferences file name includes WayiLibManager.client_id, so each client id keeps its
        // own stored phone and code.
        SharedPreferences pref = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
        // Each edit is committed synchronously on its own, so both keys are written before the
        // next activity is started.
        pref.edit().putString("phoneNumber", strPhone).commit();
        pref.edit().putString("countryCode", strCountryCode).commit();
        // Restores the buttons and hides the spinner before leaving, so the screen is usable again
        // if the user comes back to it.
        setAllUIEnable(true);
        pgDialog.hide();
        ActivityChanges.toRegisterCheckActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for RequestCode_Register is acted on. It is passed unchanged to
        // this activity's caller and this screen closes, so completion travels back down the
        // chain. Any other request code or result leaves the screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case WayiSDKManager.RequestCode_Register:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike the hide calls used elsewhere, dismiss removes the dialog window, so it is not
        // left attached to the destroyed activity.
        pgDialog.dismiss();
    }

    /**
     * Returns a new list on each call. Its order is the order the frequent dialog shows, with
     * Taiwan first.
     */
    public ArrayList<CountryInfo> getCountryRegularlyList() {
        ArrayList<CountryInfo> arrayList = new ArrayList<CountryInfo>();
        arrayList.add(new CountryInfo("886", "台灣 Taiwan"));
        arrayList.add(new CountryInfo("852", "香港 Hong Kong"));
        arrayList.add(new CountryInfo("86", "中國 China"));
        arrayList.add(new CountryInfo("853", "澳門 Macau"));
        arrayList.add(new CountryInfo("65", "新加坡 Singapore"));
        arrayList.add(new CountryInfo("60", "馬來西亞 Malaysia"));
        return arrayList;
    }

    /**
     * Builds a new list on each call in a fixed order, with no sorting. Some codes, such as "1",
     * appear for more than one country, and several entries here also appear in the frequent list.
     * Codes of the form "1 - 242" keep their spaced dash.
     */
    public ArrayList<CountryInfo> getCountryList() {
        ArrayList<CountryInfo> arrayList = new ArrayList<CountryInfo>();
        arrayList.add(new CountryInfo("355", "阿爾巴尼亞 Albania"));
        arrayList.add(new CountryInfo("213", "阿爾及利亞 Algeria"));
        arrayList.add(new CountryInfo("376", "安道爾 Andorra"));
        arrayList.add(new CountryInfo("54", "阿根廷 Argentina"));
        arrayList.add(new CountryInfo("61", "澳大利亞 Australia"));
        arrayList.add(new CountryInfo("43", "奧地利 Austria"));
        arrayList.add(new CountryInfo("1 - 242", "巴哈馬 Bahamas"));
        arrayList.add(new CountryInfo("973", "巴林 Bahrain"));
        arrayList.add(new CountryInfo("880", "孟加拉 Bangladesh"));
        arrayList.add(new CountryInfo("32", "比利時 Belgium"));
        arrayList.add(new CountryInfo("501", "貝里斯 Belize"));
        arrayList.add(new CountryInfo("975", "不丹 Bhutan"));
        arrayList.add(new CountryInfo("591", "玻利維亞 Bolivia"));
        arrayList.add(new CountryInfo("55", "巴西 Brazil"));
        arrayList.add(new CountryInfo("673", "汶萊 Brunei"));
        arrayList.add(new CountryInfo("359", "保加利亞 Bulgaria"));
        arrayList.add(new CountryInfo("855", "柬埔寨 Cambodia"));
        arrayList.add(new CountryInfo("237", "喀麥隆 Cameroon"));
        arrayList.add(new CountryInfo("1", "加拿大 Canada"));
        arrayList.add(new CountryInfo("236", "中非共和國 Central African"));
        arrayList.add(new CountryInfo("56", "智利 Chile"));
        arrayList.add(new CountryInfo("86", "中國 China"));
        arrayList.add(new CountryInfo("7", "俄羅斯 C.I.S (Russia)"));
        arrayList.add(new CountryInfo("57", "哥倫比亞 Colombia"));
        arrayList.add(new CountryInfo("242", "剛果 Congo"));
        arrayList.add(new CountryInfo("506", "哥斯大黎加 Casta Rica"));
        arrayList.add(new CountryInfo("53", "古巴 Cuba"));
        arrayList.add(new CountryInfo("357", "賽普勒斯 Cyprus"));
        arrayList.add(new CountryInfo("420", "捷克 Czech Rep."));
        arrayList.add(new CountryInfo("45", "丹麥 Denmark"));
        arrayList.add(new CountryInfo("1 - 809", "多明尼加 Dominican Rep."));
        arrayList.add(new CountryInfo("593", "厄瓜多 Ecuador"));
        arrayList.add(new CountryInfo("20", "埃及 Egypt"));
        arrayList.add(new CountryInfo("503", "薩爾瓦多 El Salvador"));
        arrayList.add(new CountryInfo("372", "愛沙尼亞 Estonia"));
        arrayList.add(new CountryInfo("251", "衣索匹亞 Ethiopia"));
        arrayList.add(new CountryInfo("679", "斐濟 Fiji"));
        arrayList.add(new CountryInfo("358", "芬蘭 Finland"));
        arrayList.add(new CountryInfo("33", "法國 France"));
        arrayList.add(new CountryInfo("241", "加彭共和國 Gabonese Rep."));
        arrayList.add(new CountryInfo("49", "德國 Germany"));
        arrayList.add(new CountryInfo("350", "直布羅陀 Gibraltar"));
        arrayList.add(new CountryInfo("1 - 473", "格瑞那達 Grenada"));
        arrayList.add(new CountryInfo("1 - 671", "關島 Guam"));
        arrayList.add(new CountryInfo("502", "瓜地馬拉 Guatemala"));
        arrayList.add(new CountryInfo("509", "海地 Haiti"));
        arrayList.add(new CountryInfo("30", "希臘 Hellenic"));
        arrayList.add(new CountryInfo("504", "宏都拉斯 Honduras"));
        arrayList.add(new CountryInfo("852", "香港 Hong Kong"));
        arrayList.add(new CountryInfo("36", "匈牙利 Hungary"));
        arrayList.add(new CountryInfo("354", "冰島 Iceland"));
        arrayList.add(new CountryInfo("91", "印度 India"));
        arrayList.add(new CountryInfo("62", "印尼 Indonesia"));
        arrayList.add(new CountryInfo("98", "伊朗 Iran"));
        arrayList.add(new CountryInfo("964", "伊拉克 Irag"));
        arrayList.add(new CountryInfo("353", "愛爾蘭 Ireland"));
        arrayList.add(new CountryInfo("972", "以色列 Israel"));
        arrayList.add(new CountryInfo("39", "義大利 Italy"));
        arrayList.add(new CountryInfo("225", "象牙海岸 Ivory Coast Rep."));
        arrayList.add(new CountryInfo("1 - 876", "牙買加 Jamaica"));
        arrayList.add(new CountryInfo("81", "日本 Japan"));
        arrayList.add(new CountryInfo("962", "約旦 Jordan"));
        arrayList.add(new CountryInfo("254", "肯亞 Kenya"));
        arrayList.add(new CountryInfo("850", "北韓 Korea North"));
        arrayList.add(new CountryInfo("82", "南韓 Korea South"));
        arrayList.add(new CountryInfo("965", "科威特 Kuwait"));
        arrayList.add(new CountryInfo("856", "寮國 Laos"));
        arrayList.add(new CountryInfo("961", "黎巴嫩 Lebanon"));
        arrayList.add(new CountryInfo("266", "賴索托 Lesotho"));
        arrayList.add(new CountryInfo("231", "賴比瑞亞 Liberia"));
        arrayList.add(new CountryInfo("218", "利比亞 Libya"));
        arrayList.add(new CountryInfo("352", "盧森堡 Luxembourg"));
        arrayList.add(new CountryInfo("853", "澳門 Macau"));
        arrayList.add(new CountryInfo("261", "馬達加斯加"));
        arrayList.add(new CountryInfo("265", "馬拉威 Malawi"));
        arrayList.add(new CountryInfo("60", "馬來西亞 Malaysia"));
        arrayList.add(new CountryInfo("960", "馬爾地夫 Maldives"));
        arrayList.add(new CountryInfo("356", "馬爾他 Malta"));
        arrayList.add(new CountryInfo("230", "摩里西斯 Mauritius"));
        arrayList.add(new CountryInfo("52", "墨西哥 Mexico"));
        arrayList.add(new CountryInfo("377", "摩納哥 Monaco"));
        arrayList.add(new CountryInfo("976", "蒙古 Mongolia"));
        arrayList.add(new CountryInfo("212", "摩洛哥 Morocco"));
        arrayList.add(new CountryInfo("258", "莫三比克"));
        arrayList.add(new CountryInfo("95", "緬甸 Myanmar"));
        arrayList.add(new CountryInfo("977", "尼泊爾 Nepal"));
        arrayList.add(new CountryInfo("31", "荷蘭 Netherlands"));
        arrayList.add(new CountryInfo("687", "新喀里多尼亞 New Caledonia"));
        arrayList.add(new CountryInfo("64", "紐西蘭 New Zealand"));
        arrayList.add(new CountryInfo("505", "尼加拉瓜 Nicaragua"));
        arrayList.add(new CountryInfo("227", "尼日共和國 Niger"));
        arrayList.add(new CountryInfo("234", "奈及利亞 Nigeria"));
        arrayList.add(new CountryInfo("47", "挪威 Norway"));
        arrayList.add(new CountryInfo("968", "阿曼 Oman"));
        arrayList.add(new CountryInfo("92", "巴基斯坦 Pakistan"));
        arrayList.add(new CountryInfo("680", "帛琉 Palau"));
        arrayList.add(new CountryInfo("507", "巴拿馬 Panama"));
        arrayList.add(new CountryInfo("675", "巴布亞紐幾內亞 Papua New Guinea"));
        arrayList.add(new CountryInfo("595", "巴拉圭 Paraguay"));
        arrayList.add(new CountryInfo("51", "秘魯 Peru"));
        arrayList.add(new CountryInfo("63", "菲律賓 Philippines"));
        arrayList.add(new CountryInfo("48", "波蘭 Poland"));
        arrayList.add(new CountryInfo("351", "葡萄牙 Portugal"));
        arrayList.add(new CountryInfo("1 - 787", "波多黎各 Puerto Rico"));
        arrayList.add(new CountryInfo("974", "卡達 Qatar"));
        arrayList.add(new CountryInfo("40", "羅馬尼亞 Romania"));
        arrayList.add(new CountryInfo("1 - 670", "北馬里亞納群島 Northern Mariana Islands"));
        arrayList.add(new CountryInfo("966", "沙烏地阿拉伯 Saudi Arabia"));
        arrayList.add(new CountryInfo("221", "塞內加爾 Senegal"));
        arrayList.add(new CountryInfo("65", "新加坡 Singapore"));
        arrayList.add(new CountryInfo("421", "斯洛伐克 Slovak"));
        arrayList.add(new CountryInfo("677", "所羅門群島 Solomon"));
        arrayList.add(new CountryInfo("27", "南非 South Africa Rep."));
        arrayList.add(new CountryInfo("34", "西班牙 Spain"));
        arrayList.add(new CountryInfo("94", "斯里蘭卡 Sri Lanka"));
        arrayList.add(new CountryInfo("249", "蘇丹 Sudan"));
        arrayList.add(new CountryInfo("268", "史瓦濟蘭 Swaziland"));
        arrayList.add(new CountryInfo("46", "瑞典 Sweden"));
        arrayList.add(new CountryInfo("41", "瑞士 Switzerland"));
        arrayList.add(new CountryInfo("963", "敘利亞 Syria"));
        arrayList.add(new CountryInfo("886", "台灣 Taiwan"));
        arrayList.add(new CountryInfo("255", "坦尚尼亞 Tanzania"));
        arrayList.add(new CountryInfo("66", "泰國 Thailand"));
        arrayList.add(new CountryInfo("1 - 868", "特立尼達和多巴哥 Trinidad & Tobago"));
        arrayList.add(new CountryInfo("216", "突尼西亞 Tunisia"));
        arrayList.add(new CountryInfo("90", "土耳其 Turkey"));
        arrayList.add(new CountryInfo("256", "烏干達 Uganda"));
        arrayList.add(new CountryInfo("971", "阿拉伯聯合大公國 U.A.E."));
        arrayList.add(new CountryInfo("44", "英國 U.K."));
        arrayList.add(new CountryInfo("380", "烏克蘭 Ukraina"));
        arrayList.add(new CountryInfo("1", "美國 U.S.A."));
        arrayList.add(new CountryInfo("598", "烏拉圭 Uruguay"));
        arrayList.add(new CountryInfo("58", "委內瑞拉 Venezuela"));
        arrayList.add(new CountryInfo("84", "越南 Vietnam"));
        arrayList.add(new CountryInfo("967", "葉門共和國 Yemen Rep."));
        // These entries are added after the alphabetical run, so they appear at the end of the
        // dialog.
        arrayList.add(new CountryInfo("389", "馬其頓 Macedonia"));
        arrayList.add(new CountryInfo("243", "剛果共和國 Congo Rep."));
        arrayList.add(new CountryInfo("263", "辛巴威 Zimbabwe"));
        return arrayList;
    }
}
