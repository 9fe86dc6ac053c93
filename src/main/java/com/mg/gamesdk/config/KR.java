/*
 * Names the SDK's layouts, drawables, style, color and view IDs as plain strings, in nested
 * classes shaped like Android's generated R class. Each value is a name rather than an int ID, so
 * it has to be looked up at runtime by name and resource type against the app's resources. Every
 * string must therefore match a resource that ships with the app, and a typo only shows when a
 * lookup finds nothing. All values equal their field names except five drawables, so renaming a
 * resource means changing the string, not only the Java field.
 */
package com.mg.gamesdk.config;

/**
 * @Description 资源类
 *
 */
public class KR {
    //布局
    public static final class layout {
        /**
         * Dialog layouts. All carry the dialog_mg_ prefix, which keeps them apart from the host's
         * own layout names in the merged resource namespace.
         */
        public static final String dialog_mg_account_register = "dialog_mg_account_register";
        public static final String dialog_mg_phone_register = "dialog_mg_phone_register";
        public static final String dialog_mg_forget_password = "dialog_mg_forget_password";
        public static final String dialog_mg_switch_account = "dialog_mg_switch_account";
        public static final String dialog_mg_change_password = "dialog_mg_change_password";
        public static final String dialog_mg_register = "dialog_mg_register";
        public static final String dialog_mg_announcement = "dialog_mg_announcement";
        public static final String dialog_mg_login = "dialog_mg_login";
        public static final String dialog_mg_contact_us = "dialog_mg_contact_us";
        public static final String dialog_mg_bind_id = "dialog_mg_bind_id";
        public static final String dialog_mg_privacy = "dialog_mg_privacy";
        public static final String dialog_mg_bind_phone = "dialog_mg_bind_phone";
        public static final String dialog_mg_bind_id_info = "dialog_mg_bind_id_info";
        public static final String dialog_mg_bind_phone_info = "dialog_mg_bind_phone_info";
        public static final String dialog_mg_progress = "dialog_mg_progress";
        public static final String dialog_mg_down_apk = "dialog_mg_down_apk";
        public static final String dialog_mg_exit = "dialog_mg_exit";
        public static final String dialog_mg_notify = "dialog_mg_notify";
        public static final String dialog_mg_privacy_again = "dialog_mg_privacy_again";

        /**
         * Popup layouts with the popup_mg_ prefix, looked up as layout resources like the dialogs
         * above.
         */
        public static final String popup_mg_float_right = "popup_mg_float_right";
        public static final String popup_mg_float_left = "popup_mg_float_left";
        public static final String popup_mg_item_account_list = "popup_mg_item_account_list";

        /**
         * Activity layouts, resolved by the same name lookup as the other layouts.
         */
        public static final String activity_mg_webview = "activity_mg_webview";
        public static final String activity_mg_pay = "activity_mg_pay";
    }

    // 图片
    public static final class drawable {
        /**
         * Keeps its mg_ prefix in both the field name and the value.
         */
        public static final String mg_ic_login_btn = "mg_ic_login_btn";
        /**
         * From here, field and value differ. ic_suspend resolves the drawable mg_ic_suspend, and
         * ic_up, ic_down, ic_login_cansee and ic_login_nosee get the same mg_ prefix.
         */
        public static final String ic_suspend = "mg_ic_suspend";
        public static final String ic_up = "mg_ic_up";
        public static final String ic_down = "mg_ic_down";
        public static final String ic_login_cansee = "mg_ic_login_cansee";
        public static final String ic_login_nosee = "mg_ic_login_nosee";
    }

    //样式
    public static final class style {
        /**
         * Looked up as a style resource, not as a layout or ID.
         */
        public static final String DialogStyle = "DialogStyle";
    }

    // 颜色
    public static final class color {
        /**
         * Holds only the color resource's name; the color itself comes from the resource when it
         * is looked up.
         */
        public static final String FF8E8E93 = "FF8E8E93";
    }

    //id
    public static final class id {
        /**
         * IDs with the login infix. Android ID names are global to the package, so each resolves
         * to one number in any layout that declares it. A view can be found only after the layout
         * containing it has been inflated.
         */
        public static final String et_login_username = "et_login_username";
        public static final String et_login_password = "et_login_password";
        public static final String iv_login_show_psw = "iv_login_show_psw";
        public static final String iv_login_more = "iv_login_more";
        public static final String btn_login_login = "btn_login_login";
        public static final String tv_login_forget_password = "tv_login_forget_password";
        public static final String tv_login_register = "tv_login_register";
        public static final String tv_login_phone = "tv_login_phone";
        public static final String tv_login_account_register = "tv_login_account_register";
        public static final String tv_login = "tv_login";
        public static final String ll_login = "ll_login";


        /**
         * IDs with the register infix, then, from et_pr_phone on, IDs with the pr infix.
         */
        public static final String et_register_username = "et_register_username";
        public static final String et_register_password = "et_register_password";
        public static final String tv_register = "tv_register";
        public static final String btn_register_register = "btn_register_register";
        public static final String et_pr_phone = "et_pr_phone";
        public static final String et_pr_code = "et_pr_code";
        public static final String tv_pr_send_code = "tv_pr_send_code";
        public static final String et_pr_password = "et_pr_password";
        public static final String iv_pr_show_psw = "iv_pr_show_psw";
        public static final String cb_pr_check = "cb_pr_check";
        public static final String tv_pr_agreement = "tv_pr_agreement";
        public static final String btn_pr_register = "btn_pr_register";
        /**
         * IDs with the fp infix, resolved by name like every other entry here.
         */
        public static final String et_fp_phone = "et_fp_phone";
        public static final String et_fp_code = "et_fp_code";
        public static final String tv_fp_send_code = "tv_fp_send_code";
        public static final String iv_fp_show_psw = "iv_fp_show_psw";
        public static final String et_fp_image_code = "et_fp_image_code";
        public static final String et_fp_password = "et_fp_password";
        public static final String iv_fp_image_code = "iv_fp_image_code";
        public static final String btn_fp_submit = "btn_fp_submit";
        public static final String tv_fp_contact_us = "tv_fp_contact_us";
        /**
         * IDs with no screen infix. Because ID names are package-wide, cb_check or tv_agreement
         * used in several layouts still gives the same ID number in each.
         */
        public static final String et_image_code = "et_image_code";
        public static final String iv_image_code = "iv_image_code";
        public static final String cb_check = "cb_check";
        public static final String tv_agreement = "tv_agreement";
        public static final String tv_account_register = "tv_account_register";
        public static final String tv_phone_register = "tv_phone_register";


        public static final String tv_forget_password = "tv_forget_password";
        public static final String tv_change_password = "tv_change_password";
        public static final String iv_sial_close = "iv_sial_close";
        public static final String tv_sial_username = "tv_sial_username";

        /**
         * From here the IDs are grouped by short infixes such as scp, sn, se, sf, sbi, sw and sa.
         * The infix is the only thing tying an ID to its group, since layouts are resolved
         * separately.
         */
        public static final String tv_bind_phone = "tv_bind_phone";
        public static final String iv_scp_show_psw = "iv_scp_show_psw";
        public static final String et_scp_old_psw = "et_scp_old_psw";
        public static final String et_scp_psw = "et_scp_psw";
        public static final String et_scp_psw_again = "et_scp_psw_again";
        public static final String iv_scp_show_psw_again = "iv_scp_show_psw_again";
        public static final String btn_scp_commit = "btn_scp_commit";
        public static final String iv_sp_back = "iv_sp_back";
        public static final String wv_sp_webview = "wv_sp_webview";
        public static final String tv_sn_msg = "tv_sn_msg";
        public static final String btn_sn_sure = "btn_sn_sure";
        public static final String tv_se_cancel = "tv_se_cancel";
        public static final String tv_se_true = "tv_se_true";
        public static final String iv_sf_close = "iv_sf_close";
        public static final String tv_sf_service = "tv_sf_service";
        public static final String tv_sf_change = "tv_sf_change";
        public static final String tv_sf_edit_psw = "tv_sf_edit_psw";
        public static final String tv_sf_bind_phone = "tv_sf_bind_phone";
        public static final String tv_sf_real_name = "tv_sf_real_name";
        /**
         * Eight IDs share the sbi infix; each must be declared in the layout searched for it, or
         * the lookup returns no view.
         */
        public static final String iv_sbi_close = "iv_sbi_close";
        public static final String et_sbi_name = "et_sbi_name";
        public static final String et_sbi_id = "et_sbi_id";
        public static final String btn_sbi_commit = "btn_sbi_commit";
        public static final String tv_sbi_fcm = "tv_sbi_fcm";
        public static final String tv_sbi_idtest = "tv_sbi_idtest";
        public static final String iv_sbi_show_psw = "iv_sbi_show_psw";
        public static final String btn_sbi_play = "btn_sbi_play";
        public static final String iv_sw_back = "iv_sw_back";
        public static final String wv_sw_webview = "wv_sw_webview";
        public static final String img_sa_close = "img_sa_close";
        public static final String tv_sa_msg = "tv_sa_msg";

        /**
         * The spa, sda, nar, ssa and sp groups. The sp infix also appears in iv_sp_back and
         * wv_sp_webview above.
         */
        public static final String tv_spa_cancel = "tv_spa_cancel";
        public static final String tv_spa_confirm = "tv_spa_confirm";
        public static final String tv_spa_content = "tv_spa_content";
        public static final String pb_sda_progress = "pb_sda_progress";
        public static final String tv_sda_exit = "tv_sda_exit";
        public static final String tv_sda_update = "tv_sda_update";
        public static final String tv_sda_title = "tv_sda_title";
        public static final String iv_nar_show_psw = "iv_nar_show_psw";
        public static final String et_nar_psw_again = "et_nar_psw_again";
        public static final String iv_nar_show_psw_again = "iv_nar_show_psw_again";
        public static final String btn_nar_register = "btn_nar_register";
        public static final String cb_nar_check = "cb_nar_check";
        public static final String tv_nar_agreement = "tv_nar_agreement";
        public static final String et_nar_account = "et_nar_account";
        public static final String et_nar_psw = "et_nar_psw";
        public static final String tv_ssa_cancel = "tv_ssa_cancel";
        public static final String tv_ssa_true = "tv_ssa_true";
        public static final String tv_sp_cancel = "tv_sp_cancel";
        public static final String tv_sp_confirm = "tv_sp_confirm";
        public static final String tv_sp_content = "tv_sp_content";

        /**
         * IDs with the sbpi and then the sbp infix.
         */
        public static final String tv_sbpi_close = "tv_sbpi_close";
        public static final String tv_sbpi_phone = "tv_sbpi_phone";
        public static final String tv_sbp_username = "tv_sbp_username";
        public static final String et_sbp_phone = "et_sbp_phone";
        public static final String et_sbp_code = "et_sbp_code";
        public static final String tv_sbp_send_code = "tv_sbp_send_code";
        public static final String btn_sbp_bind = "btn_sbp_bind";

        /**
         * IDs with the sbii infix.
         */
        public static final String tv_sbii_close = "tv_sbii_close";
        public static final String tv_sbii_name = "tv_sbii_name";
        public static final String tv_sbii_id = "tv_sbii_id";

        /**
         * IDs with the scu infix.
         */
        public static final String tv_scu_close = "tv_scu_close";
        public static final String btn_scu_contact = "btn_scu_contact";
        public static final String tv_scu_qq = "tv_scu_qq";

        /**
         * The only entry with the v_ prefix and a numeric suffix; as elsewhere, the string is the
         * exact resource name.
         */
        public static final String v_line2 = "v_line2";
    }
}
