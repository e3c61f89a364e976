/*
 * Holds 869 named int constants, one per string entry, with values running from 0x7f0f0000 up to
 * 0x7f0f0364 in steps of one as the field names ascend. Code elsewhere reads a field wherever an
 * Android string resource identifier is expected. No state is shared and no call order is needed
 * beyond reading a static field. Every field is static final with a literal initializer, so each
 * is a compile-time constant that javac copies into the classes that use it. The private
 * constructor and the final modifier leave the type usable only as a lookup table of numbers.
 */
package cn.calvitec.calvitec;

/**
 * The '$' is an ordinary Java identifier character here, so source code names this type as
 * R$string and reads fields like R$string.app_name directly. Because every field is a constant
 * expression, the fields can appear as case labels in a switch. A class compiled against these
 * fields keeps the literal number it saw at compile time, so a changed value here reaches other
 * classes only when they are recompiled too.
 */
public final class R$string {
    /**
     * The first field takes the lowest value, with 0x0000 in its low 16 bits, and each later line
     * adds exactly one. A field's low half therefore equals its position in the list counted from
     * zero, while the high half 0x7f0f is the same for all 869 fields. For example, app_name holds
     * low half 0x005c, which is 92, so it is the 93rd constant from here.
     */
    public static final int aac_profile=0x7f0f0000;
    /**
     * The 27 fields whose names begin with abc_ occupy 0x7f0f0001 through 0x7f0f001b. They follow
     * aac_profile only because "ab" sorts after "aa" at the second character. Numbering follows
     * character order of the full name, not any grouping by screen or feature.
     */
    public static final int abc_action_bar_home_description=0x7f0f0001;
    public static final int abc_action_bar_up_description=0x7f0f0002;
    public static final int abc_action_menu_overflow_description=0x7f0f0003;
    public static final int abc_action_mode_done=0x7f0f0004;
    public static final int abc_activity_chooser_view_see_all=0x7f0f0005;
    public static final int abc_activitychooserview_choose_application=0x7f0f0006;
    public static final int abc_capital_off=0x7f0f0007;
    public static final int abc_capital_on=0x7f0f0008;
    /**
     * These nine *_shortcut_label fields run 0x7f0f0009 to 0x7f0f0011, ordered alt, ctrl, delete,
     * enter, function, meta, shift, space, sym by their middle word. abc_prepend_shortcut_label
     * comes next at 0x7f0f0012 because 'p' follows 'm' at the fifth character.
     */
    public static final int abc_menu_alt_shortcut_label=0x7f0f0009;
    public static final int abc_menu_ctrl_shortcut_label=0x7f0f000a;
    public static final int abc_menu_delete_shortcut_label=0x7f0f000b;
    public static final int abc_menu_enter_shortcut_label=0x7f0f000c;
    public static final int abc_menu_function_shortcut_label=0x7f0f000d;
    public static final int abc_menu_meta_shortcut_label=0x7f0f000e;
    public static final int abc_menu_shift_shortcut_label=0x7f0f000f;
    public static final int abc_menu_space_shortcut_label=0x7f0f0010;
    public static final int abc_menu_sym_shortcut_label=0x7f0f0011;
    public static final int abc_prepend_shortcut_label=0x7f0f0012;
    /**
     * The abc_search_hint field and the five abc_searchview_ fields after it are separate ids from
     * 0x7f0f0013 to 0x7f0f0018. search_hint sorts first because '_' (0x5f) is below 'v' (0x76) at
     * the position where "search_" and "searchv" first differ.
     */
    public static final int abc_search_hint=0x7f0f0013;
    public static final int abc_searchview_description_clear=0x7f0f0014;
    public static final int abc_searchview_description_query=0x7f0f0015;
    public static final int abc_searchview_description_search=0x7f0f0016;
    public static final int abc_searchview_description_submit=0x7f0f0017;
    public static final int abc_searchview_description_voice=0x7f0f0018;
    public static final int abc_shareactionprovider_share_with=0x7f0f0019;
    public static final int abc_shareactionprovider_share_with_application=0x7f0f001a;
    public static final int abc_toolbar_collapse_description=0x7f0f001b;
    /**
     * The 20 about_activity_ fields run 0x7f0f001c to 0x7f0f002f. about_activity_3rd_sdk_title
     * leads the block because the digit '3' sorts below every lowercase letter, so digits in a
     * name pull it ahead of alphabetic neighbours.
     */
    public static final int about_activity_3rd_sdk_title=0x7f0f001c;
    public static final int about_activity_app_beian=0x7f0f001d;
    public static final int about_activity_app_date_title=0x7f0f001e;
    public static final int about_activity_app_name=0x7f0f001f;
    public static final int about_activity_app_name_title=0x7f0f0020;
    public static final int about_activity_app_version_title=0x7f0f0021;
    public static final int about_activity_company_name=0x7f0f0022;
    public static final int about_activity_copyright=0x7f0f0023;
    public static final int about_activity_copyright_title=0x7f0f0024;
    public static final int about_activity_dev_company_title=0x7f0f0025;
    public static final int about_activity_feedback=0x7f0f0026;
    public static final int about_activity_feedback_title=0x7f0f0027;
    public static final int about_activity_mail_app_not_install=0x7f0f0028;
    public static final int about_activity_opensource_permission_title=0x7f0f0029;
    public static final int about_activity_permission=0x7f0f002a;
    public static final int about_activity_permission_title=0x7f0f002b;
    public static final int about_activity_privacy=0x7f0f002c;
    public static final int about_activity_privacy_title=0x7f0f002d;
    public static final int about_activity_title_text=0x7f0f002e;
    public static final int about_activity_website_title=0x7f0f002f;
    /**
     * The eight acodec_activity_ fields take 0x7f0f0030 to 0x7f0f0037. The four ..._list_text_view
     * fields are not contiguous, since select, source and title sort between mp4 and ts, so
     * ts_acodec_list_text_view lands last at 0x7f0f0037 rather than beside the others.
     */
    public static final int acodec_activity_3gp_acodec_list_text_view=0x7f0f0030;
    public static final int acodec_activity_flv_acodec_list_text_view=0x7f0f0031;
    public static final int acodec_activity_mkv_acodec_list_text_view=0x7f0f0032;
    public static final int acodec_activity_mp4_acodec_list_text_view=0x7f0f0033;
    public static final int acodec_activity_select_acodec_text=0x7f0f0034;
    public static final int acodec_activity_source_acodec_text=0x7f0f0035;
    public static final int acodec_activity_title_text=0x7f0f0036;
    public static final int acodec_activity_ts_acodec_list_text_view=0x7f0f0037;
    /**
     * A lone field such as action_settings (0x7f0f0038) still consumes one value, so it moves
     * every field listed after it up by one exactly as a member of a larger block would.
     */
    public static final int action_settings=0x7f0f0038;
    /**
     * The 26 activity_ fields run 0x7f0f0039 to 0x7f0f0052. They are distinct from look-alike
     * names elsewhere, such as dialog_cancel at 0x7f0f00d3, more_pop_win_dialog_cancel at
     * 0x7f0f01f9 and transcode_activity_dialog_cancel at 0x7f0f02ab; using one in place of another
     * selects a different entry even when the names read alike.
     */
    public static final int activity_dialog_alert_title=0x7f0f0039;
    public static final int activity_dialog_cancel=0x7f0f003a;
    public static final int activity_dialog_confirm=0x7f0f003b;
    public static final int activity_dialog_warning_title=0x7f0f003c;
    public static final int activity_do_transcode_btn_text=0x7f0f003d;
    public static final int activity_download_failure=0x7f0f003e;
    public static final int activity_download_success=0x7f0f003f;
    public static final int activity_downloading_text=0x7f0f0040;
    public static final int activity_list_item_cut_time_text=0x7f0f0041;
    public static final int activity_list_item_fragment_text=0x7f0f0042;
    public static final int activity_next_btn_text=0x7f0f0043;
    /**
     * The nine activity_param_ fields span 0x7f0f0044 to 0x7f0f004c. activity_param_text sits
     * between resolution_text and vcodec_text at 0x7f0f004b, because ordering compares characters,
     * not name length: 'r' precedes 't', which precedes 'v'.
     */
    public static final int activity_param_acodec_text=0x7f0f0044;
    public static final int activity_param_auto_done_text=0x7f0f0045;
    public static final int activity_param_format_text=0x7f0f0046;
    public static final int activity_param_frame_text=0x7f0f0047;
    public static final int activity_param_noaudio_text=0x7f0f0048;
    public static final int activity_param_quality_text=0x7f0f0049;
    public static final int activity_param_resolution_text=0x7f0f004a;
    public static final int activity_param_text=0x7f0f004b;
    public static final int activity_param_vcodec_text=0x7f0f004c;
    public static final int activity_prev_btn_text=0x7f0f004d;
    public static final int activity_set_param_note_text=0x7f0f004e;
    /**
     * The three size-unit fields sit at 0x7f0f004f, 0x7f0f0050 and 0x7f0f0051 in the order gb, kb,
     * mb set by their final word. Their low halves, 79, 80 and 81, are positions in this list and
     * carry no relation to the units.
     */
    public static final int activity_size_unit_gb=0x7f0f004f;
    public static final int activity_size_unit_kb=0x7f0f0050;
    public static final int activity_size_unit_mb=0x7f0f0051;
    public static final int activity_transcoding_text=0x7f0f0052;
    /**
     * anyresrate_activity_title_text (0x7f0f0053) precedes the eight anysizerate_activity_ fields
     * (0x7f0f0054 to 0x7f0f005b) because the names first differ at the fourth character, where 'r'
     * sorts before 's'.
     */
    public static final int anyresrate_activity_title_text=0x7f0f0053;
    public static final int anysizerate_activity_bitrate_outfilesize_text=0x7f0f0054;
    public static final int anysizerate_activity_bitrate_text_view=0x7f0f0055;
    public static final int anysizerate_activity_error_rate_toast=0x7f0f0056;
    public static final int anysizerate_activity_error_size_toast=0x7f0f0057;
    public static final int anysizerate_activity_resolution_text_view=0x7f0f0058;
    public static final int anysizerate_activity_set_sizerate_note_text=0x7f0f0059;
    public static final int anysizerate_activity_test_btn_text=0x7f0f005a;
    public static final int anysizerate_activity_try_transcode_toast=0x7f0f005b;
    /**
     * app_name holds 0x7f0f005c. Its low half, 0x005c or 92, is simply the count of names that
     * sort before it, so a caller should use the field rather than a literal that would only match
     * this exact list.
     */
    public static final int app_name=0x7f0f005c;
    /**
     * The 15 aud_trans_activity_ fields run 0x7f0f005d to 0x7f0f006b. They sort after app_name
     * because 'u' follows 'p' at the second character.
     */
    public static final int aud_trans_activity_aud_format_note_text=0x7f0f005d;
    public static final int aud_trans_activity_dialog_interrupt_transcode=0x7f0f005e;
    public static final int aud_trans_activity_do_transcode_btn_text=0x7f0f005f;
    public static final int aud_trans_activity_doing_toast_text=0x7f0f0060;
    public static final int aud_trans_activity_done_transcoding_text=0x7f0f0061;
    public static final int aud_trans_activity_file_not_exist_toast_text=0x7f0f0062;
    public static final int aud_trans_activity_gallary_btn_text=0x7f0f0063;
    public static final int aud_trans_activity_infile_null_toast_text=0x7f0f0064;
    public static final int aud_trans_activity_open_btn_text=0x7f0f0065;
    public static final int aud_trans_activity_open_media_btn_text=0x7f0f0066;
    public static final int aud_trans_activity_parse_failure_toast=0x7f0f0067;
    public static final int aud_trans_activity_select_media_text=0x7f0f0068;
    public static final int aud_trans_activity_title_text=0x7f0f0069;
    public static final int aud_trans_activity_transcode_failure_text=0x7f0f006a;
    public static final int aud_trans_activity_user_manual_text=0x7f0f006b;
    /**
     * The five fields from audio_encode_config_h_264_aac to back_to_up_folder take 0x7f0f006c to
     * 0x7f0f0070. audio_encode_config_h_264_aac precedes audio_encoder because, at the 12th
     * character, '_' (0x5f) is below 'r' (0x72).
     */
    public static final int audio_encode_config_h_264_aac=0x7f0f006c;
    public static final int audio_encoder=0x7f0f006d;
    public static final int auto_work_mode_string_text=0x7f0f006e;
    public static final int avc_profle=0x7f0f006f;
    public static final int back_to_up_folder=0x7f0f0070;
    /**
     * The 39 batch_activity_ fields run 0x7f0f0071 to 0x7f0f0097, the fourth-largest block after
     * main_activity_, vip_activity_ and transcode_activity_.
     */
    public static final int batch_activity_add_dir_btn_text=0x7f0f0071;
    public static final int batch_activity_add_dir_cancel_text=0x7f0f0072;
    public static final int batch_activity_add_dir_note_text=0x7f0f0073;
    public static final int batch_activity_add_dir_ok_text=0x7f0f0074;
    public static final int batch_activity_add_dir_text=0x7f0f0075;
    public static final int batch_activity_add_dir_toggle_text=0x7f0f0076;
    public static final int batch_activity_add_videos_no_vid_toast_text=0x7f0f0077;
    public static final int batch_activity_add_videos_toast_text=0x7f0f0078;
    public static final int batch_activity_choose_vid_btn_text=0x7f0f0079;
    public static final int batch_activity_dialog_alert_title=0x7f0f007a;
    public static final int batch_activity_dialog_files_exist=0x7f0f007b;
    public static final int batch_activity_dialog_to_album_mode_text=0x7f0f007c;
    public static final int batch_activity_dialog_to_class_mode_text=0x7f0f007d;
    public static final int batch_activity_modify_opt_btn_text=0x7f0f007e;
    /**
     * The 18 picker_view fields from 0x7f0f007f to 0x7f0f0090 are ordered by character, not by
     * numeric value: 1080p (0x7f0f007f) precedes 15 (0x7f0f0080), and 240p (0x7f0f0081) precedes
     * 24 (0x7f0f0082) because '0' (0x30) is below '_' (0x5f). The word-named fields high, low,
     * middle and original follow the numbers because letters sort after digits.
     */
    public static final int batch_activity_picker_view_1080p_text=0x7f0f007f;
    public static final int batch_activity_picker_view_15_text=0x7f0f0080;
    public static final int batch_activity_picker_view_240p_text=0x7f0f0081;
    public static final int batch_activity_picker_view_24_text=0x7f0f0082;
    public static final int batch_activity_picker_view_25_text=0x7f0f0083;
    public static final int batch_activity_picker_view_30_text=0x7f0f0084;
    public static final int batch_activity_picker_view_320p_text=0x7f0f0085;
    public static final int batch_activity_picker_view_360p_text=0x7f0f0086;
    public static final int batch_activity_picker_view_480p_text=0x7f0f0087;
    public static final int batch_activity_picker_view_50_text=0x7f0f0088;
    public static final int batch_activity_picker_view_576p_text=0x7f0f0089;
    public static final int batch_activity_picker_view_60_text=0x7f0f008a;
    public static final int batch_activity_picker_view_720p_text=0x7f0f008b;
    public static final int batch_activity_picker_view_960p_text=0x7f0f008c;
    public static final int batch_activity_picker_view_high_text=0x7f0f008d;
    public static final int batch_activity_picker_view_low_text=0x7f0f008e;
    public static final int batch_activity_picker_view_middle_text=0x7f0f008f;
    public static final int batch_activity_picker_view_original_text=0x7f0f0090;
    /**
     * The title_ fields sort after start_btn_text because 't' follows 's' at the start of the word
     * after batch_activity_, so batch_activity_title_text at 0x7f0f0095 sits among them rather
     * than at the head of the block.
     */
    public static final int batch_activity_start_btn_text=0x7f0f0091;
    public static final int batch_activity_title_framerate_text=0x7f0f0092;
    public static final int batch_activity_title_quality_text=0x7f0f0093;
    public static final int batch_activity_title_resolution_text=0x7f0f0094;
    public static final int batch_activity_title_text=0x7f0f0095;
    /**
     * The two to_*_mode_toast_text fields close the batch block at 0x7f0f0096 and 0x7f0f0097;
     * "to_" sorts after "title_" because 'o' follows 'i' at the second character.
     */
    public static final int batch_activity_to_album_mode_toast_text=0x7f0f0096;
    public static final int batch_activity_to_class_mode_toast_text=0x7f0f0097;
    /**
     * The twelve fields from bitrate to codec_unsupported_with_framerate take 0x7f0f0098 to
     * 0x7f0f00a3. Short generic names are scattered through the list by spelling, so nearby values
     * say nothing about shared use.
     */
    public static final int bitrate=0x7f0f0098;
    public static final int btn_choose_a_file=0x7f0f0099;
    public static final int btn_choose_a_folder=0x7f0f009a;
    public static final int change_folder_failure=0x7f0f009b;
    public static final int change_folder_success=0x7f0f009c;
    public static final int channels=0x7f0f009d;
    public static final int choose_file=0x7f0f009e;
    public static final int codec_activity_check_vcodec_toast_text=0x7f0f009f;
    /**
     * Of the four codec_unsupported_ fields at 0x7f0f00a0 to 0x7f0f00a3, codec_unsupported_size
     * comes before codec_unsupported_size_with_framerate because a name that is a prefix of
     * another sorts first.
     */
    public static final int codec_unsupported_bitrate=0x7f0f00a0;
    public static final int codec_unsupported_size=0x7f0f00a1;
    public static final int codec_unsupported_size_with_framerate=0x7f0f00a2;
    public static final int codec_unsupported_with_framerate=0x7f0f00a3;
    /**
     * The ten concat_activity_ fields run 0x7f0f00a4 to 0x7f0f00ad. Their layout parallels the
     * batch_activity_ names but the values are unrelated, so a batch field and its concat
     * counterpart are never interchangeable.
     */
    public static final int concat_activity_add_dir_btn_text=0x7f0f00a4;
    public static final int concat_activity_choose_vid_btn_text=0x7f0f00a5;
    public static final int concat_activity_do_success_text=0x7f0f00a6;
    public static final int concat_activity_items_error_text=0x7f0f00a7;
    public static final int concat_activity_modify_opt_btn_text=0x7f0f00a8;
    public static final int concat_activity_start_btn_text=0x7f0f00a9;
    public static final int concat_activity_title_framerate_text=0x7f0f00aa;
    public static final int concat_activity_title_quality_text=0x7f0f00ab;
    public static final int concat_activity_title_resolution_text=0x7f0f00ac;
    public static final int concat_activity_title_text=0x7f0f00ad;
    /**
     * The 23 cover_activity_ fields run 0x7f0f00ae to 0x7f0f00c4.
     */
    public static final int cover_activity_choose_frame_text_view=0x7f0f00ae;
    public static final int cover_activity_cover_duration_text_view=0x7f0f00af;
    public static final int cover_activity_cover_from=0x7f0f00b0;
    public static final int cover_activity_dialog_interrupt_transcode=0x7f0f00b1;
    public static final int cover_activity_do_transcode_btn_text=0x7f0f00b2;
    public static final int cover_activity_do_transcode_note_text=0x7f0f00b3;
    public static final int cover_activity_doing_toast_text=0x7f0f00b4;
    public static final int cover_activity_done_transcoding_text=0x7f0f00b5;
    /**
     * The eight duration fields hold 0x7f0f00b6 to 0x7f0f00bd in the order 100ms, 1frame, 1s,
     * 300ms, 3s, 500ms, 5s, only_cover. The order comes from character comparison: after a leading
     * '1', '0' is below 'f', which is below 's'; the word "only" follows every digit.
     */
    public static final int cover_activity_duration_100ms_text_view=0x7f0f00b6;
    public static final int cover_activity_duration_1frame_text_view=0x7f0f00b7;
    public static final int cover_activity_duration_1s_text_view=0x7f0f00b8;
    public static final int cover_activity_duration_300ms_text_view=0x7f0f00b9;
    public static final int cover_activity_duration_3s_text_view=0x7f0f00ba;
    public static final int cover_activity_duration_500ms_text_view=0x7f0f00bb;
    public static final int cover_activity_duration_5s_text_view=0x7f0f00bc;
    public static final int cover_activity_duration_only_cover_text_view=0x7f0f00bd;
    public static final int cover_activity_original_res_text=0x7f0f00be;
    /**
     * The two radiobutton_ fields, from_frame at 0x7f0f00bf and from_picture at 0x7f0f00c0, are
     * adjacent only because 'f' and 'p' share no other cover_activity_ name between them.
     */
    public static final int cover_activity_radiobutton_from_frame=0x7f0f00bf;
    public static final int cover_activity_radiobutton_from_picture=0x7f0f00c0;
    public static final int cover_activity_transcode_failure_text=0x7f0f00c1;
    public static final int cover_activity_transcode_first_toast_text=0x7f0f00c2;
    public static final int cover_activity_transcode_note_text=0x7f0f00c3;
    public static final int cover_activity_transcoding_text=0x7f0f00c4;
    /**
     * create_screenRecorder_failure at 0x7f0f00c5 is the only field name with an uppercase letter.
     * Its place is decided earlier, at the third character, where 'e' sorts before the 'o' of
     * crop_.
     */
    public static final int create_screenRecorder_failure=0x7f0f00c5;
    /**
     * The 13 crop_activity_ fields run 0x7f0f00c6 to 0x7f0f00d2.
     * crop_activity_crop_first_toast_text leads the block because "crop" sorts before "dialog".
     */
    public static final int crop_activity_crop_first_toast_text=0x7f0f00c6;
    public static final int crop_activity_dialog_interrupt_transcode=0x7f0f00c7;
    public static final int crop_activity_do_transcode_btn_text=0x7f0f00c8;
    public static final int crop_activity_do_transcode_note_text=0x7f0f00c9;
    public static final int crop_activity_doing_toast_text=0x7f0f00ca;
    public static final int crop_activity_done_transcoding_text=0x7f0f00cb;
    public static final int crop_activity_manage_vout_btn_text=0x7f0f00cc;
    public static final int crop_activity_no_crop_toast_text=0x7f0f00cd;
    public static final int crop_activity_original_res_text=0x7f0f00ce;
    public static final int crop_activity_outfile_path_text=0x7f0f00cf;
    public static final int crop_activity_transcode_failure_text=0x7f0f00d0;
    public static final int crop_activity_transcode_note_text=0x7f0f00d1;
    public static final int crop_activity_transcoding_text=0x7f0f00d2;
    /**
     * The four dialog_ fields take 0x7f0f00d3 to 0x7f0f00d6. dialog_ok follows dialog_cancel and
     * precedes dialog_title and dialog_udisk purely by first letter.
     */
    public static final int dialog_cancel=0x7f0f00d3;
    public static final int dialog_ok=0x7f0f00d4;
    public static final int dialog_title=0x7f0f00d5;
    public static final int dialog_udisk=0x7f0f00d6;
    /**
     * editor_activity_manage_vout_btn_text, empty_directory and error_selecting_file hold
     * 0x7f0f00d7, 0x7f0f00d8 and 0x7f0f00d9. They sort by the second character: 'd', 'm', 'r'.
     */
    public static final int editor_activity_manage_vout_btn_text=0x7f0f00d7;
    public static final int empty_directory=0x7f0f00d8;
    public static final int error_selecting_file=0x7f0f00d9;
    /**
     * The 51 exo_ fields run 0x7f0f00da to 0x7f0f010c, the widest block after main_activity_ and
     * vip_activity_. They are interleaved with no other prefix, so the block is contiguous.
     */
    public static final int exo_controls_cc_disabled_description=0x7f0f00da;
    public static final int exo_controls_cc_enabled_description=0x7f0f00db;
    public static final int exo_controls_custom_playback_speed=0x7f0f00dc;
    public static final int exo_controls_fastforward_description=0x7f0f00dd;
    public static final int exo_controls_fullscreen_enter_description=0x7f0f00de;
    public static final int exo_controls_fullscreen_exit_description=0x7f0f00df;
    public static final int exo_controls_hide=0x7f0f00e0;
    public static final int exo_controls_next_description=0x7f0f00e1;
    public static final int exo_controls_overflow_hide_description=0x7f0f00e2;
    public static final int exo_controls_overflow_show_description=0x7f0f00e3;
    public static final int exo_controls_pause_description=0x7f0f00e4;
    public static final int exo_controls_play_description=0x7f0f00e5;
    public static final int exo_controls_playback_speed=0x7f0f00e6;
    public static final int exo_controls_playback_speed_normal=0x7f0f00e7;
    public static final int exo_controls_previous_description=0x7f0f00e8;
    public static final int exo_controls_repeat_all_description=0x7f0f00e9;
    public static final int exo_controls_repeat_off_description=0x7f0f00ea;
    public static final int exo_controls_repeat_one_description=0x7f0f00eb;
    public static final int exo_controls_rewind_description=0x7f0f00ec;
    public static final int exo_controls_seek_bar_description=0x7f0f00ed;
    public static final int exo_controls_settings_description=0x7f0f00ee;
    public static final int exo_controls_show=0x7f0f00ef;
    public static final int exo_controls_shuffle_off_description=0x7f0f00f0;
    public static final int exo_controls_shuffle_on_description=0x7f0f00f1;
    public static final int exo_controls_stop_description=0x7f0f00f2;
    /**
     * exo_controls_time_placeholder at 0x7f0f00f3 is kept in sequence by the same character rule
     * as every other field: 't' sorts after 's' in shuffle and stop and before 'v' in vr.
     */
    public static final int exo_controls_time_placeholder=0x7f0f00f3;
    public static final int exo_controls_vr_description=0x7f0f00f4;
    /**
     * The six exo_download_ fields take 0x7f0f00f5 to 0x7f0f00fa, after every exo_controls_ field
     * because 'd' follows 'c' at the fifth character.
     */
    public static final int exo_download_completed=0x7f0f00f5;
    public static final int exo_download_description=0x7f0f00f6;
    public static final int exo_download_downloading=0x7f0f00f7;
    public static final int exo_download_failed=0x7f0f00f8;
    public static final int exo_download_notification_channel_name=0x7f0f00f9;
    public static final int exo_download_removing=0x7f0f00fa;
    public static final int exo_item_list=0x7f0f00fb;
    public static final int exo_track_bitrate=0x7f0f00fc;
    public static final int exo_track_mono=0x7f0f00fd;
    public static final int exo_track_resolution=0x7f0f00fe;
    public static final int exo_track_role_alternate=0x7f0f00ff;
    /**
     * The low half crosses from 0x00ff at exo_track_role_alternate to 0x0100 here. All 16 low bits
     * belong to the index, so the carry into the third hex digit changes nothing about how the
     * value is used.
     */
    public static final int exo_track_role_closed_captions=0x7f0f0100;
    public static final int exo_track_role_commentary=0x7f0f0101;
    public static final int exo_track_role_supplementary=0x7f0f0102;
    public static final int exo_track_selection_auto=0x7f0f0103;
    public static final int exo_track_selection_none=0x7f0f0104;
    public static final int exo_track_selection_title_audio=0x7f0f0105;
    public static final int exo_track_selection_title_text=0x7f0f0106;
    public static final int exo_track_selection_title_video=0x7f0f0107;
    public static final int exo_track_stereo=0x7f0f0108;
    public static final int exo_track_surround=0x7f0f0109;
    /**
     * exo_track_surround (0x7f0f0109) precedes surround_5_point_1 (0x7f0f010a) and
     * surround_7_point_1 (0x7f0f010b) because a name that is a prefix of a longer one sorts first.
     */
    public static final int exo_track_surround_5_point_1=0x7f0f010a;
    public static final int exo_track_surround_7_point_1=0x7f0f010b;
    public static final int exo_track_unknown=0x7f0f010c;
    /**
     * The five extract_audio_activity_ fields take 0x7f0f010d to 0x7f0f0111. The three result_
     * fields among them order as audio_info, play_audio, share by the word after "result_".
     */
    public static final int extract_audio_activity_do_transfer_btn_text=0x7f0f010d;
    public static final int extract_audio_activity_manage_aout_btn_text=0x7f0f010e;
    public static final int extract_audio_activity_result_audio_info_btn_text=0x7f0f010f;
    public static final int extract_audio_activity_result_play_audio_btn_text=0x7f0f0110;
    public static final int extract_audio_activity_result_share_btn_text=0x7f0f0111;
    /**
     * The three format_activity_ fields take 0x7f0f0112 to 0x7f0f0114, followed by six
     * fragment_pop_window_ fields at 0x7f0f0115 to 0x7f0f011a; "fo" sorts before "fr" at the
     * second character.
     */
    public static final int format_activity_select_container_text=0x7f0f0112;
    public static final int format_activity_source_container_text=0x7f0f0113;
    public static final int format_activity_title_text=0x7f0f0114;
    public static final int fragment_pop_window_cancel_text=0x7f0f0115;
    public static final int fragment_pop_window_delete_text=0x7f0f0116;
    public static final int fragment_pop_window_fastforward_text=0x7f0f0117;
    public static final int fragment_pop_window_fastforwardall_text=0x7f0f0118;
    public static final int fragment_pop_window_play_text=0x7f0f0119;
    public static final int fragment_pop_window_playall_text=0x7f0f011a;
    /**
     * frame_interval (0x7f0f011b) and frame_rate (0x7f0f011c) precede every framerate_ field
     * because '_' (0x5f) is below 'r' (0x72) at the sixth character.
     */
    public static final int frame_interval=0x7f0f011b;
    public static final int frame_rate=0x7f0f011c;
    /**
     * The six framerate_activity_ fields take 0x7f0f011d to 0x7f0f0122.
     */
    public static final int framerate_activity_dialog_warning_framerate=0x7f0f011d;
    public static final int framerate_activity_select_framerate_text=0x7f0f011e;
    public static final int framerate_activity_source_framerate_text=0x7f0f011f;
    public static final int framerate_activity_source_same_framerate_text=0x7f0f0120;
    public static final int framerate_activity_tips_text=0x7f0f0121;
    public static final int framerate_activity_title_text=0x7f0f0122;
    /**
     * The two fuction_activity_ fields at 0x7f0f0123 and 0x7f0f0124 are separate names from the
     * ten function_activity_ fields at 0x7f0f0125 to 0x7f0f012e. They sort first because 'c'
     * precedes 'n' at the third character, so they lie between the framerate_ and function_
     * blocks.
     */
    public static final int fuction_activity_quality_checkbox_text=0x7f0f0123;
    public static final int fuction_activity_vcodec_checkbox_text=0x7f0f0124;
    public static final int function_activity_acodec_checkbox_text=0x7f0f0125;
    public static final int function_activity_dialog_rm_audio=0x7f0f0126;
    public static final int function_activity_format_checkbox_text=0x7f0f0127;
    public static final int function_activity_framerate_checkbox_text=0x7f0f0128;
    public static final int function_activity_gn_text=0x7f0f0129;
    public static final int function_activity_resolution_checkbox_text=0x7f0f012a;
    public static final int function_activity_rmaudio_checkbox_text=0x7f0f012b;
    public static final int function_activity_select_first_toast_text=0x7f0f012c;
    public static final int function_activity_tips_text=0x7f0f012d;
    public static final int function_activity_title_text=0x7f0f012e;
    /**
     * The four game_choice_popup_ fields take 0x7f0f012f to 0x7f0f0132.
     */
    public static final int game_choice_popup_game_type_lite_text=0x7f0f012f;
    public static final int game_choice_popup_game_type_money_text=0x7f0f0130;
    public static final int game_choice_popup_note_text=0x7f0f0131;
    public static final int game_choice_popup_title_text=0x7f0f0132;
    /**
     * The 30 gif_activity_ fields run 0x7f0f0133 to 0x7f0f0150, then five gif_info_popup_ fields
     * take 0x7f0f0151 to 0x7f0f0155 and gif_resolution_popup_window_title_text takes 0x7f0f0156.
     * The three groups follow the word after "gif_": activity, info, resolution.
     */
    public static final int gif_activity_cut_duration_text=0x7f0f0133;
    public static final int gif_activity_dialog_interrupt_transcode=0x7f0f0134;
    public static final int gif_activity_do_transcode_btn_text=0x7f0f0135;
    public static final int gif_activity_done_transcoding_text=0x7f0f0136;
    public static final int gif_activity_error_size_toast=0x7f0f0137;
    public static final int gif_activity_fast_play_text_view=0x7f0f0138;
    public static final int gif_activity_gif_framrate_text_view=0x7f0f0139;
    /**
     * The four gif_quality fields run default, high, super, then plain gif_quality_text_view at
     * 0x7f0f013a to 0x7f0f013d; the last comes after "super" because 't' follows 's'.
     */
    public static final int gif_activity_gif_quality_default_text_view=0x7f0f013a;
    public static final int gif_activity_gif_quality_high_text_view=0x7f0f013b;
    public static final int gif_activity_gif_quality_super_text_view=0x7f0f013c;
    public static final int gif_activity_gif_quality_text_view=0x7f0f013d;
    public static final int gif_activity_loop_text_view=0x7f0f013e;
    public static final int gif_activity_play_failure_text=0x7f0f013f;
    public static final int gif_activity_reduce_duration_text_view=0x7f0f0140;
    public static final int gif_activity_resolution_text_view=0x7f0f0141;
    public static final int gif_activity_result_gif_info_btn_text=0x7f0f0142;
    public static final int gif_activity_result_gif_play_btn_text=0x7f0f0143;
    public static final int gif_activity_result_gif_stop_btn_text=0x7f0f0144;
    public static final int gif_activity_result_my_covers_btn_text=0x7f0f0145;
    public static final int gif_activity_result_my_gifs_btn_text=0x7f0f0146;
    public static final int gif_activity_result_share_btn_text=0x7f0f0147;
    public static final int gif_activity_result_share_gif_btn_text=0x7f0f0148;
    public static final int gif_activity_set_sizerate_note_text=0x7f0f0149;
    public static final int gif_activity_sharefile_not_found_toast_text=0x7f0f014a;
    public static final int gif_activity_time_scope_text_view=0x7f0f014b;
    public static final int gif_activity_title_text=0x7f0f014c;
    public static final int gif_activity_transcode_failure_text=0x7f0f014d;
    public static final int gif_activity_transcoding_text=0x7f0f014e;
    public static final int gif_activity_tune_duration_text=0x7f0f014f;
    public static final int gif_activity_user_manual_text=0x7f0f0150;
    /**
     * gif_info_popup_loop_infinite_text sorts before gif_info_popup_loop_text because 'i' is below
     * 't' where the names first differ, and both precede no_loop_text at 0x7f0f0153.
     */
    public static final int gif_info_popup_loop_infinite_text=0x7f0f0151;
    public static final int gif_info_popup_loop_text=0x7f0f0152;
    public static final int gif_info_popup_no_loop_text=0x7f0f0153;
    public static final int gif_info_popup_resolution_text=0x7f0f0154;
    public static final int gif_info_popup_title_text=0x7f0f0155;
    public static final int gif_resolution_popup_window_title_text=0x7f0f0156;
    /**
     * gravando holds 0x7f0f0157, the last name beginning with 'g'.
     */
    public static final int gravando=0x7f0f0157;
    /**
     * The five h265_activity_ fields at 0x7f0f0158 to 0x7f0f015c precede the hardware_ fields
     * because the digit '2' sorts below 'a' at the second character.
     */
    public static final int h265_activity_framerate_text_view=0x7f0f0158;
    public static final int h265_activity_resolution_text_view=0x7f0f0159;
    public static final int h265_activity_test_btn_text=0x7f0f015a;
    public static final int h265_activity_title_text=0x7f0f015b;
    public static final int h265_activity_vid_quality_text_view=0x7f0f015c;
    /**
     * The ten hardware_activity_ fields run 0x7f0f015d to 0x7f0f0166, followed by the 24
     * help_activity_ fields at 0x7f0f0167 to 0x7f0f017e; "ha" sorts before "he".
     */
    public static final int hardware_activity_bitrate_outfilesize_text=0x7f0f015d;
    public static final int hardware_activity_bitrate_text_view=0x7f0f015e;
    public static final int hardware_activity_error_rate_toast=0x7f0f015f;
    public static final int hardware_activity_error_size_toast=0x7f0f0160;
    public static final int hardware_activity_resolution_text_view=0x7f0f0161;
    public static final int hardware_activity_set_sizerate_note_text=0x7f0f0162;
    public static final int hardware_activity_test_btn_text=0x7f0f0163;
    public static final int hardware_activity_title_text=0x7f0f0164;
    public static final int hardware_activity_try_transcode_toast=0x7f0f0165;
    public static final int hardware_activity_user_manual_text=0x7f0f0166;
    /**
     * Within help_activity_, names sort by the word that follows the prefix, from about_test_title
     * at 0x7f0f0167 through video_quality_title at 0x7f0f017e, so related help entries are
     * adjacent only when their names happen to be.
     */
    public static final int help_activity_about_test_title=0x7f0f0167;
    public static final int help_activity_audio_codec_title=0x7f0f0168;
    public static final int help_activity_basic_acknolege_title=0x7f0f0169;
    public static final int help_activity_basic_manual_title=0x7f0f016a;
    public static final int help_activity_bitrate_title=0x7f0f016b;
    public static final int help_activity_circle_transcode_title=0x7f0f016c;
    public static final int help_activity_compress_video_title=0x7f0f016d;
    public static final int help_activity_damon_transcode_title=0x7f0f016e;
    public static final int help_activity_fast_out_diff_title=0x7f0f016f;
    public static final int help_activity_feedback_name_title=0x7f0f0170;
    public static final int help_activity_fragment_manual_title=0x7f0f0171;
    public static final int help_activity_hudong_title_text=0x7f0f0172;
    public static final int help_activity_introduce_advance_title=0x7f0f0173;
    public static final int help_activity_out_file_name_title=0x7f0f0174;
    public static final int help_activity_quick_manual_title=0x7f0f0175;
    public static final int help_activity_quick_mode_title=0x7f0f0176;
    public static final int help_activity_resolution_title=0x7f0f0177;
    public static final int help_activity_share_from_title=0x7f0f0178;
    public static final int help_activity_share_to_title=0x7f0f0179;
    public static final int help_activity_title_text=0x7f0f017a;
    public static final int help_activity_video_codec_title=0x7f0f017b;
    public static final int help_activity_video_format_title=0x7f0f017c;
    public static final int help_activity_video_framerate_title=0x7f0f017d;
    public static final int help_activity_video_quality_title=0x7f0f017e;
    /**
     * image_view_content_description, internal_storage and length_video take 0x7f0f017f,
     * 0x7f0f0180 and 0x7f0f0181.
     */
    public static final int image_view_content_description=0x7f0f017f;
    public static final int internal_storage=0x7f0f0180;
    public static final int length_video=0x7f0f0181;
    /**
     * The eight limitsize_activity_ fields take 0x7f0f0182 to 0x7f0f0189, sorting after
     * length_video because "li" follows "le".
     */
    public static final int limitsize_activity_note_text=0x7f0f0182;
    public static final int limitsize_activity_result_video_info_btn_text=0x7f0f0183;
    public static final int limitsize_activity_set_limit_note_text=0x7f0f0184;
    public static final int limitsize_activity_set_size_too_small_text=0x7f0f0185;
    public static final int limitsize_activity_title_text=0x7f0f0186;
    public static final int limitsize_activity_transcode_note_text=0x7f0f0187;
    public static final int limitsize_activity_twopass_note_text=0x7f0f0188;
    public static final int limitsize_activity_wenjian_text=0x7f0f0189;
    /**
     * The 72 main_activity_ fields run 0x7f0f018a to 0x7f0f01d1, the largest contiguous block.
     * Adding or removing any name that sorts inside it would shift all 403 fields from
     * main_activity_accept_privacy_text onward.
     */
    public static final int main_activity_accept_privacy_text=0x7f0f018a;
    /**
     * accept_privacy_text (0x7f0f018a) comes before accept_privacy_toast_text (0x7f0f018b) because
     * 'e' sorts below 'o' at the second letter of the final word.
     */
    public static final int main_activity_accept_privacy_toast_text=0x7f0f018b;
    public static final int main_activity_advance_text=0x7f0f018c;
    /**
     * The three androidr_ fields at 0x7f0f018d to 0x7f0f018f order accept, deny, ok by their first
     * differing word.
     */
    public static final int main_activity_androidr_accept_stroge_permission_toast_text=0x7f0f018d;
    public static final int main_activity_androidr_deny_stroge_permission_toast_text=0x7f0f018e;
    public static final int main_activity_androidr_ok_stroge_permission_toast_text=0x7f0f018f;
    public static final int main_activity_aspect_text=0x7f0f0190;
    public static final int main_activity_aud_bitrate_text=0x7f0f0191;
    public static final int main_activity_audioformat_text=0x7f0f0192;
    public static final int main_activity_cancel_fragment_failure_toast_text=0x7f0f0193;
    public static final int main_activity_channelnumber_text=0x7f0f0194;
    public static final int main_activity_cut_duration_text=0x7f0f0195;
    /**
     * The four cut_point_ fields take 0x7f0f0196 to 0x7f0f0199 in the order end, exist, near,
     * start; "end" precedes "exist" because 'n' sorts below 'x'.
     */
    public static final int main_activity_cut_point_end_toast_text=0x7f0f0196;
    public static final int main_activity_cut_point_exist_toast_text=0x7f0f0197;
    public static final int main_activity_cut_point_near_toast_text=0x7f0f0198;
    public static final int main_activity_cut_point_start_toast_text=0x7f0f0199;
    public static final int main_activity_delete_fragment_failure_toast_text=0x7f0f019a;
    public static final int main_activity_deleted_all_video_toast_text=0x7f0f019b;
    /**
     * The four main_activity_dialog_ fields take 0x7f0f019c to 0x7f0f019f, ordered downloading,
     * update_app, update_new, waiting.
     */
    public static final int main_activity_dialog_downloading_new_version=0x7f0f019c;
    public static final int main_activity_dialog_update_app=0x7f0f019d;
    public static final int main_activity_dialog_update_new_version=0x7f0f019e;
    public static final int main_activity_dialog_waiting_new_version=0x7f0f019f;
    public static final int main_activity_do_transcode_btn_text=0x7f0f01a0;
    public static final int main_activity_duration_text=0x7f0f01a1;
    public static final int main_activity_exit_program_toast_text=0x7f0f01a2;
    public static final int main_activity_file_bitrate_text=0x7f0f01a3;
    public static final int main_activity_fileformat_text=0x7f0f01a4;
    public static final int main_activity_filesize_text=0x7f0f01a5;
    /**
     * The five first_ fields span 0x7f0f01a6 to 0x7f0f01ac with first_advance_ before
     * first_guide_; inside first_guide_ the accept, plain btn, deny, plain text and title fields
     * order by the letters after "guide_".
     */
    public static final int main_activity_first_advance_text=0x7f0f01a6;
    public static final int main_activity_first_advance_title_text=0x7f0f01a7;
    public static final int main_activity_first_guide_accept_btn_text=0x7f0f01a8;
    public static final int main_activity_first_guide_btn_text=0x7f0f01a9;
    public static final int main_activity_first_guide_deny_btn_text=0x7f0f01aa;
    public static final int main_activity_first_guide_text=0x7f0f01ab;
    public static final int main_activity_first_guide_title_text=0x7f0f01ac;
    public static final int main_activity_framerate_text=0x7f0f01ad;
    public static final int main_activity_no_redo_text=0x7f0f01ae;
    public static final int main_activity_no_undo_text=0x7f0f01af;
    public static final int main_activity_open_btn_text=0x7f0f01b0;
    public static final int main_activity_open_file_first_toast_text=0x7f0f01b1;
    public static final int main_activity_open_video_failure_toast_text=0x7f0f01b2;
    public static final int main_activity_original_fast_copy_res_text=0x7f0f01b3;
    public static final int main_activity_original_res_text=0x7f0f01b4;
    public static final int main_activity_parse_failure_toast=0x7f0f01b5;
    public static final int main_activity_parsed_video_text=0x7f0f01b6;
    public static final int main_activity_parsing_video_text=0x7f0f01b7;
    public static final int main_activity_permission_deny_toast=0x7f0f01b8;
    public static final int main_activity_play_fragment_failure_toast_text=0x7f0f01b9;
    public static final int main_activity_resolution_text=0x7f0f01ba;
    public static final int main_activity_same_as_original_toast_text=0x7f0f01bb;
    public static final int main_activity_samples_text=0x7f0f01bc;
    public static final int main_activity_shipin_text=0x7f0f01bd;
    /**
     * The eight tools_ fields take 0x7f0f01be to 0x7f0f01c5 in the order cut, info, pause, play,
     * redo, share, undo, vout.
     */
    public static final int main_activity_tools_cut_text=0x7f0f01be;
    public static final int main_activity_tools_info_text=0x7f0f01bf;
    public static final int main_activity_tools_pause_text=0x7f0f01c0;
    public static final int main_activity_tools_play_text=0x7f0f01c1;
    public static final int main_activity_tools_redo_text=0x7f0f01c2;
    public static final int main_activity_tools_share_text=0x7f0f01c3;
    public static final int main_activity_tools_undo_text=0x7f0f01c4;
    public static final int main_activity_tools_vout_text=0x7f0f01c5;
    public static final int main_activity_transcode_note_text=0x7f0f01c6;
    public static final int main_activity_vid_bitrate_text=0x7f0f01c7;
    public static final int main_activity_video_cutted_text=0x7f0f01c8;
    public static final int main_activity_video_cutting_text=0x7f0f01c9;
    public static final int main_activity_videoformat_text=0x7f0f01ca;
    public static final int main_activity_wenjian_text=0x7f0f01cb;
    /**
     * The three work_mode_ fields hold 0x7f0f01cc to 0x7f0f01ce. They are separate from
     * auto_work_mode_string_text (0x7f0f006e), pro_work_mode_string_text (0x7f0f0249) and
     * shortcut_work_mode_string_text (0x7f0f029b), which sort far away by their leading word.
     */
    public static final int main_activity_work_mode_auto_text=0x7f0f01cc;
    public static final int main_activity_work_mode_pro_text=0x7f0f01cd;
    public static final int main_activity_work_mode_shortcut_text=0x7f0f01ce;
    public static final int main_activity_yinpin_text=0x7f0f01cf;
    public static final int main_activity_ywj_edit_text_default=0x7f0f01d0;
    public static final int main_activity_ywj_text=0x7f0f01d1;
    /**
     * The three manage_aout_activity_ fields take 0x7f0f01d2 to 0x7f0f01d4, followed by eleven
     * manage_vout_activity_ fields at 0x7f0f01d5 to 0x7f0f01df; 'a' precedes 'v' at the eighth
     * character.
     */
    public static final int manage_aout_activity_dialog_delete_vid=0x7f0f01d2;
    public static final int manage_aout_activity_noselect_share_toast_text=0x7f0f01d3;
    public static final int manage_aout_activity_noselect_toast_text=0x7f0f01d4;
    public static final int manage_vout_activity_allselect_btn_text=0x7f0f01d5;
    public static final int manage_vout_activity_delete_btn_text=0x7f0f01d6;
    public static final int manage_vout_activity_dialog_delete_vid=0x7f0f01d7;
    public static final int manage_vout_activity_dialog_save_vid=0x7f0f01d8;
    public static final int manage_vout_activity_noselect_save_toast_text=0x7f0f01d9;
    public static final int manage_vout_activity_noselect_share_toast_text=0x7f0f01da;
    public static final int manage_vout_activity_noselect_toast_text=0x7f0f01db;
    public static final int manage_vout_activity_note_text=0x7f0f01dc;
    public static final int manage_vout_activity_save_btn_text=0x7f0f01dd;
    public static final int manage_vout_activity_share_btn_text=0x7f0f01de;
    public static final int manage_vout_activity_title_text=0x7f0f01df;
    /**
     * The 24 menu_popup_ fields take 0x7f0f01e0 to 0x7f0f01f7, ordered by the word after
     * "menu_popup_", so numbered names such as dummy2 and dummy3 sit between crop and editor.
     */
    public static final int menu_popup_aud_trans_title_text=0x7f0f01e0;
    public static final int menu_popup_baidu_title_text=0x7f0f01e1;
    public static final int menu_popup_batch_hevc_title_text=0x7f0f01e2;
    public static final int menu_popup_cover_title_text=0x7f0f01e3;
    public static final int menu_popup_crop_title_text=0x7f0f01e4;
    public static final int menu_popup_dummy2_title_text=0x7f0f01e5;
    public static final int menu_popup_dummy3_title_text=0x7f0f01e6;
    public static final int menu_popup_editor_title_text=0x7f0f01e7;
    public static final int menu_popup_gif_title_text=0x7f0f01e8;
    public static final int menu_popup_hardware_hevc_title_text=0x7f0f01e9;
    public static final int menu_popup_hardware_title_text=0x7f0f01ea;
    public static final int menu_popup_hevc_title_text=0x7f0f01eb;
    public static final int menu_popup_mediainfo_title_text=0x7f0f01ec;
    public static final int menu_popup_mp3_title_text=0x7f0f01ed;
    public static final int menu_popup_nfs_title_text=0x7f0f01ee;
    public static final int menu_popup_pc_accl_title_text=0x7f0f01ef;
    public static final int menu_popup_record_screen_title_text=0x7f0f01f0;
    public static final int menu_popup_reduce_duration_title_text=0x7f0f01f1;
    public static final int menu_popup_rotate_title_text=0x7f0f01f2;
    public static final int menu_popup_smb_title_text=0x7f0f01f3;
    public static final int menu_popup_transfer_title_text=0x7f0f01f4;
    public static final int menu_popup_vid_concat_title_text=0x7f0f01f5;
    public static final int menu_popup_vid_trans_title_text=0x7f0f01f6;
    public static final int menu_popup_webdav_title_text=0x7f0f01f7;
    /**
     * The four more_pop_win_dialog_ fields take 0x7f0f01f8 to 0x7f0f01fb, the six
     * more_popup_window_ fields take 0x7f0f01fc to 0x7f0f0201, and more_popwin_ takes 0x7f0f0202.
     * The order follows the ninth character: '_' (0x5f) before 'u' before 'w'.
     */
    public static final int more_pop_win_dialog_alert_title=0x7f0f01f8;
    public static final int more_pop_win_dialog_cancel=0x7f0f01f9;
    public static final int more_pop_win_dialog_confirm=0x7f0f01fa;
    public static final int more_pop_win_dialog_to_weixin=0x7f0f01fb;
    public static final int more_popup_window_help_text=0x7f0f01fc;
    public static final int more_popup_window_ios_text=0x7f0f01fd;
    public static final int more_popup_window_joinqq_text=0x7f0f01fe;
    public static final int more_popup_window_settings_text=0x7f0f01ff;
    public static final int more_popup_window_share_app_text=0x7f0f0200;
    public static final int more_popup_window_windows_text=0x7f0f0201;
    public static final int more_popwin_check_weixin_failure_toast_text=0x7f0f0202;
    /**
     * my_splash_ad_timer_text holds 0x7f0f0203, and new_folder_cancel and new_folder_ok take
     * 0x7f0f0204 and 0x7f0f0205.
     */
    public static final int my_splash_ad_timer_text=0x7f0f0203;
    public static final int new_folder_cancel=0x7f0f0204;
    public static final int new_folder_ok=0x7f0f0205;
    /**
     * The seven nfs_ fields take 0x7f0f0206 to 0x7f0f020c; the two nfs_activity_ fields sort
     * before the hint fields because "activity" starts with 'a'.
     */
    public static final int nfs_activity_title_text=0x7f0f0206;
    public static final int nfs_activity_user_manual_text=0x7f0f0207;
    public static final int nfs_connect_title=0x7f0f0208;
    public static final int nfs_export_hint=0x7f0f0209;
    public static final int nfs_host_hint=0x7f0f020a;
    public static final int nfs_options_hint=0x7f0f020b;
    public static final int nfs_port_hint=0x7f0f020c;
    /**
     * The seven fields from no_permission to orientation take 0x7f0f020d to 0x7f0f0213.
     * no_permission precedes no_permission_to_write_sd_ard because it is a prefix of that name.
     */
    public static final int no_permission=0x7f0f020d;
    public static final int no_permission_to_write_sd_ard=0x7f0f020e;
    public static final int not_found_udisk_toast=0x7f0f020f;
    public static final int not_support_android_toast=0x7f0f0210;
    public static final int option_create_folder=0x7f0f0211;
    public static final int options_delete=0x7f0f0212;
    public static final int orientation=0x7f0f0213;
    /**
     * The 14 pcaacl_activity_ fields take 0x7f0f0214 to 0x7f0f0221, then four pcaccl_activity_
     * fields take 0x7f0f0222 to 0x7f0f0225. The two spellings are distinct names and sort apart at
     * the fourth character, where 'a' precedes 'c'.
     */
    public static final int pcaacl_activity_check_link_toast_text=0x7f0f0214;
    public static final int pcaacl_activity_doing_toast_text=0x7f0f0215;
    public static final int pcaacl_activity_file_path_text=0x7f0f0216;
    public static final int pcaacl_activity_manage_recv_btn_text=0x7f0f0217;
    public static final int pcaacl_activity_recv_note_success_text=0x7f0f0218;
    public static final int pcaacl_activity_transfer_note_recving_text=0x7f0f0219;
    public static final int pcaacl_activity_transfer_note_searched_text=0x7f0f021a;
    /**
     * Within the nine transfer_note_ fields from 0x7f0f0219 to 0x7f0f0220, the order recving,
     * searched, searching, send_agree, success, transfer_failure, transfer_not_agree, transfering
     * comes from character comparison; "searched" precedes "searching" because 'e' sorts below
     * 'i'.
     */
    public static final int pcaacl_activity_transfer_note_searching_text=0x7f0f021b;
    public static final int pcaacl_activity_transfer_note_send_agree_text=0x7f0f021c;
    public static final int pcaacl_activity_transfer_note_success_text=0x7f0f021d;
    public static final int pcaacl_activity_transfer_note_transfer_failure_text=0x7f0f021e;
    public static final int pcaacl_activity_transfer_note_transfer_not_agree_text=0x7f0f021f;
    public static final int pcaacl_activity_transfer_note_transfering_text=0x7f0f0220;
    public static final int pcaacl_activity_user_manual_text=0x7f0f0221;
    public static final int pcaccl_activity_dialog_recv_file=0x7f0f0222;
    public static final int pcaccl_activity_do_transfer_btn_text=0x7f0f0223;
    public static final int pcaccl_activity_not_exit_note_text=0x7f0f0224;
    public static final int pcaccl_activity_prepare_text=0x7f0f0225;
    /**
     * The three permission_ fields take 0x7f0f0226 to 0x7f0f0228, then eleven point_activity_
     * fields take 0x7f0f0229 to 0x7f0f0233.
     */
    public static final int permission_denied_screen_recorder_cancel=0x7f0f0226;
    public static final int permission_guide_content_text=0x7f0f0227;
    public static final int permission_guide_title_text=0x7f0f0228;
    /**
     * The three times fields hold 0x7f0f0229, 0x7f0f022a and 0x7f0f022b in the order 10, 30, 50
     * set by their first digit.
     */
    public static final int point_activity_10_times_text=0x7f0f0229;
    public static final int point_activity_30_times_text=0x7f0f022a;
    public static final int point_activity_50_times_text=0x7f0f022b;
    public static final int point_activity_buy_btn_text=0x7f0f022c;
    public static final int point_activity_cancel_btn_text=0x7f0f022d;
    public static final int point_activity_check_note_text=0x7f0f022e;
    public static final int point_activity_goods_points_text=0x7f0f022f;
    /**
     * left_points2_text (0x7f0f0230) precedes left_points_text (0x7f0f0231) because the digit '2'
     * (0x32) sorts below '_' (0x5f).
     */
    public static final int point_activity_left_points2_text=0x7f0f0230;
    public static final int point_activity_left_points_text=0x7f0f0231;
    public static final int point_activity_note_text=0x7f0f0232;
    public static final int point_activity_title_text=0x7f0f0233;
    /**
     * The 21 popup_window_ fields take 0x7f0f0234 to 0x7f0f0248. The two order_ fields sort size
     * before time, and play_edit precedes play_noedit because 'e' sorts below 'n'.
     */
    public static final int popup_window_about_text=0x7f0f0234;
    public static final int popup_window_aout_text=0x7f0f0235;
    public static final int popup_window_cover_text=0x7f0f0236;
    public static final int popup_window_crop_text=0x7f0f0237;
    public static final int popup_window_editor_text=0x7f0f0238;
    public static final int popup_window_gif_text=0x7f0f0239;
    public static final int popup_window_help_text=0x7f0f023a;
    public static final int popup_window_join_qq_text=0x7f0f023b;
    public static final int popup_window_order_size_text=0x7f0f023c;
    public static final int popup_window_order_time_text=0x7f0f023d;
    public static final int popup_window_play_edit_text=0x7f0f023e;
    public static final int popup_window_play_noedit_text=0x7f0f023f;
    public static final int popup_window_points_ad_text=0x7f0f0240;
    public static final int popup_window_pro_text=0x7f0f0241;
    public static final int popup_window_recv_text=0x7f0f0242;
    public static final int popup_window_rm_ad_text=0x7f0f0243;
    public static final int popup_window_rotate_text=0x7f0f0244;
    public static final int popup_window_setting_text=0x7f0f0245;
    public static final int popup_window_share_app_text=0x7f0f0246;
    public static final int popup_window_vip_ad_text=0x7f0f0247;
    public static final int popup_window_vout_text=0x7f0f0248;
    /**
     * pro_work_mode_string_text holds 0x7f0f0249, between popup_window_ and record_activity_.
     */
    public static final int pro_work_mode_string_text=0x7f0f0249;
    /**
     * The 16 record_activity_ fields take 0x7f0f024a to 0x7f0f0259. record_activity_outfile_path
     * (0x7f0f024e) and record_activity_outfile_path_text (0x7f0f024f) are distinct ids; the
     * shorter name sorts first as a prefix of the longer.
     */
    public static final int record_activity_audio_bitrate_text_view=0x7f0f024a;
    public static final int record_activity_audio_channles_text_view=0x7f0f024b;
    public static final int record_activity_default_text=0x7f0f024c;
    public static final int record_activity_note_text=0x7f0f024d;
    public static final int record_activity_outfile_path=0x7f0f024e;
    public static final int record_activity_outfile_path_text=0x7f0f024f;
    /**
     * The three record_audio_ fields order no, text_view, yes at 0x7f0f0250 to 0x7f0f0252, so the
     * field between the two answers carries the view text.
     */
    public static final int record_activity_record_audio_no=0x7f0f0250;
    public static final int record_activity_record_audio_text_view=0x7f0f0251;
    public static final int record_activity_record_audio_yes=0x7f0f0252;
    public static final int record_activity_select_framerate_text_view=0x7f0f0253;
    public static final int record_activity_select_iframerate_text_view=0x7f0f0254;
    public static final int record_activity_select_resolution_text_view=0x7f0f0255;
    public static final int record_activity_start_record_btn_text=0x7f0f0256;
    public static final int record_activity_stop_record_btn_text=0x7f0f0257;
    public static final int record_activity_title_text=0x7f0f0258;
    public static final int record_activity_video_bitrate_text_view=0x7f0f0259;
    /**
     * recorder_stopped_saved_file (0x7f0f025a) follows every record_activity_ field because at the
     * seventh character '_' (0x5f) is below 'e' (0x65).
     */
    public static final int recorder_stopped_saved_file=0x7f0f025a;
    /**
     * The six reduce_duration_ fields take 0x7f0f025b to 0x7f0f0260; the three
     * reduce_duration_activity_ names sort before default, same and tune because 'a' leads.
     */
    public static final int reduce_duration_activity_about_duration_text=0x7f0f025b;
    public static final int reduce_duration_activity_play_rate_text_view=0x7f0f025c;
    public static final int reduce_duration_activity_user_manual_text=0x7f0f025d;
    public static final int reduce_duration_default_note_text=0x7f0f025e;
    public static final int reduce_duration_same_duration_text=0x7f0f025f;
    public static final int reduce_duration_tune_note_text=0x7f0f0260;
    /**
     * rename_file_name_exist_toast_text and rename_no_file_name_toast_text take 0x7f0f0261 and
     * 0x7f0f0262.
     */
    public static final int rename_file_name_exist_toast_text=0x7f0f0261;
    public static final int rename_no_file_name_toast_text=0x7f0f0262;
    /**
     * Plain resolution (0x7f0f0263) precedes seven resolution_activity_ fields at 0x7f0f0264 to
     * 0x7f0f026a and two resolution_popup_window_ fields at 0x7f0f026b and 0x7f0f026c.
     */
    public static final int resolution=0x7f0f0263;
    public static final int resolution_activity_dialog_reselect=0x7f0f0264;
    public static final int resolution_activity_dialog_warning_resolution=0x7f0f0265;
    public static final int resolution_activity_recommend_size_note_text=0x7f0f0266;
    public static final int resolution_activity_select_resolution_text=0x7f0f0267;
    public static final int resolution_activity_source_resolution_text=0x7f0f0268;
    public static final int resolution_activity_source_same_resolution_text=0x7f0f0269;
    public static final int resolution_activity_title_text=0x7f0f026a;
    public static final int resolution_popup_window_source_aspect_text=0x7f0f026b;
    public static final int resolution_popup_window_title_text=0x7f0f026c;
    /**
     * restart_recorder holds 0x7f0f026d, followed by four rm_ad_ fields at 0x7f0f026e to
     * 0x7f0f0271; "re" sorts before "rm".
     */
    public static final int restart_recorder=0x7f0f026d;
    public static final int rm_ad_first_guide_accept_btn_text=0x7f0f026e;
    public static final int rm_ad_first_guide_deny_btn_text=0x7f0f026f;
    public static final int rm_ad_guide_content_text=0x7f0f0270;
    public static final int rm_ad_guide_title_text=0x7f0f0271;
    /**
     * The 16 rotate_activity_ fields take 0x7f0f0272 to 0x7f0f0281.
     */
    public static final int rotate_activity_dialog_interrupt_transcode=0x7f0f0272;
    public static final int rotate_activity_do_transcode_btn_text=0x7f0f0273;
    public static final int rotate_activity_do_transcode_note_text=0x7f0f0274;
    public static final int rotate_activity_doing_toast_text=0x7f0f0275;
    public static final int rotate_activity_done_transcoding_text=0x7f0f0276;
    public static final int rotate_activity_manage_vout_btn_text=0x7f0f0277;
    public static final int rotate_activity_no_rotate_toast_text=0x7f0f0278;
    public static final int rotate_activity_not_found_player_toast_text=0x7f0f0279;
    public static final int rotate_activity_original_res_text=0x7f0f027a;
    public static final int rotate_activity_outfile_path_text=0x7f0f027b;
    public static final int rotate_activity_result_video_info_btn_text=0x7f0f027c;
    public static final int rotate_activity_rotate_first_toast_text=0x7f0f027d;
    public static final int rotate_activity_test_transcode_toast_text=0x7f0f027e;
    public static final int rotate_activity_transcode_failure_text=0x7f0f027f;
    public static final int rotate_activity_transcode_note_text=0x7f0f0280;
    public static final int rotate_activity_transcoding_text=0x7f0f0281;
    /**
     * The three samba_activity_ fields take 0x7f0f0282 to 0x7f0f0284; sample_rate follows at
     * 0x7f0f0285 because 'b' precedes 'p' at the fourth character, then search_menu_title takes
     * 0x7f0f0286.
     */
    public static final int samba_activity_encrypt_transfer_text=0x7f0f0282;
    public static final int samba_activity_title_text=0x7f0f0283;
    public static final int samba_activity_user_manual_text=0x7f0f0284;
    public static final int sample_rate=0x7f0f0285;
    public static final int search_menu_title=0x7f0f0286;
    /**
     * The 14 settings_activity_ fields take 0x7f0f0287 to 0x7f0f0294, ordered by the word after
     * the prefix from ad_do_not_trace_on_title to title_text.
     */
    public static final int settings_activity_ad_do_not_trace_on_title=0x7f0f0287;
    public static final int settings_activity_batch_scan_30_files_on_title=0x7f0f0288;
    public static final int settings_activity_batch_scan_vout_files_on_title=0x7f0f0289;
    public static final int settings_activity_close_vibrator_title=0x7f0f028a;
    public static final int settings_activity_cover_crop_init_full_img_on_title=0x7f0f028b;
    public static final int settings_activity_hide_advance_button_on_title=0x7f0f028c;
    public static final int settings_activity_hide_note_info_on_title=0x7f0f028d;
    public static final int settings_activity_hide_rmad_img_on_title=0x7f0f028e;
    public static final int settings_activity_hide_vout_icon_on_title=0x7f0f028f;
    public static final int settings_activity_high_quality_for_small_file_on_title=0x7f0f0290;
    public static final int settings_activity_keep_screen_on_title=0x7f0f0291;
    public static final int settings_activity_same_source_modify_time_on_title=0x7f0f0292;
    public static final int settings_activity_save_batch_para_on_title=0x7f0f0293;
    public static final int settings_activity_title_text=0x7f0f0294;
    /**
     * The four share_dialog_ fields take 0x7f0f0295 to 0x7f0f0298.
     */
    public static final int share_dialog_advance=0x7f0f0295;
    public static final int share_dialog_alert_title=0x7f0f0296;
    public static final int share_dialog_basic=0x7f0f0297;
    public static final int share_dialog_share_to=0x7f0f0298;
    /**
     * shorcut_activity_title_text (0x7f0f0299) is a separate name from the two shortcut_ fields at
     * 0x7f0f029a and 0x7f0f029b; it sorts first because 'c' precedes 't' at the fifth character.
     */
    public static final int shorcut_activity_title_text=0x7f0f0299;
    public static final int shortcut_activity_error_source_toast=0x7f0f029a;
    public static final int shortcut_work_mode_string_text=0x7f0f029b;
    /**
     * The five fields from start_recorder to storage_removed take 0x7f0f029c to 0x7f0f02a0. stop
     * (0x7f0f029e) precedes stop_recorder as its prefix, and both precede storage_removed because
     * 'p' sorts below 'r'.
     */
    public static final int start_recorder=0x7f0f029c;
    public static final int status_bar_notification_info_overflow=0x7f0f029d;
    public static final int stop=0x7f0f029e;
    public static final int stop_recorder=0x7f0f029f;
    public static final int storage_removed=0x7f0f02a0;
    /**
     * The six tao_splash_ad_ fields take 0x7f0f02a1 to 0x7f0f02a6, and the four title_choose
     * fields take 0x7f0f02a7 to 0x7f0f02aa, with plain title_choose first as the common prefix.
     */
    public static final int tao_splash_ad_coupon_price_title_text=0x7f0f02a1;
    public static final int tao_splash_ad_coupon_price_unit_yuan_text=0x7f0f02a2;
    public static final int tao_splash_ad_coupon_text=0x7f0f02a3;
    public static final int tao_splash_ad_timer_text=0x7f0f02a4;
    public static final int tao_splash_ad_title_text=0x7f0f02a5;
    public static final int tao_splash_ad_volume_month_text=0x7f0f02a6;
    public static final int title_choose=0x7f0f02a7;
    public static final int title_choose_dict_file=0x7f0f02a8;
    public static final int title_choose_file=0x7f0f02a9;
    public static final int title_choose_folder=0x7f0f02aa;
    /**
     * The 44 transcode_activity_ fields take 0x7f0f02ab to 0x7f0f02d6, the third-largest block.
     */
    public static final int transcode_activity_dialog_cancel=0x7f0f02ab;
    public static final int transcode_activity_dialog_confirm=0x7f0f02ac;
    public static final int transcode_activity_dialog_file_exist=0x7f0f02ad;
    public static final int transcode_activity_dialog_interrupt_transcode=0x7f0f02ae;
    public static final int transcode_activity_do_transcode_btn_text=0x7f0f02af;
    public static final int transcode_activity_doing_toast_text=0x7f0f02b0;
    /**
     * done_extract_text (0x7f0f02b1) precedes done_transcoding_text (0x7f0f02b2) by their last
     * word, so entries about the same step need not be adjacent.
     */
    public static final int transcode_activity_done_extract_text=0x7f0f02b1;
    public static final int transcode_activity_done_transcoding_text=0x7f0f02b2;
    public static final int transcode_activity_edit_first_toast_text=0x7f0f02b3;
    public static final int transcode_activity_extract_failure_text=0x7f0f02b4;
    public static final int transcode_activity_extracting_text=0x7f0f02b5;
    public static final int transcode_activity_file_not_exist_toast_text=0x7f0f02b6;
    public static final int transcode_activity_game_btn_text=0x7f0f02b7;
    public static final int transcode_activity_infile_invalid_toast_text=0x7f0f02b8;
    public static final int transcode_activity_infile_null_toast_text=0x7f0f02b9;
    public static final int transcode_activity_manage_vout_btn_text=0x7f0f02ba;
    public static final int transcode_activity_more_btn_text=0x7f0f02bb;
    public static final int transcode_activity_new_duration_text=0x7f0f02bc;
    public static final int transcode_activity_noads_btn_text=0x7f0f02bd;
    public static final int transcode_activity_not_exit_note_text=0x7f0f02be;
    public static final int transcode_activity_not_found_player_toast_text=0x7f0f02bf;
    public static final int transcode_activity_outfile_null_toast_text=0x7f0f02c0;
    public static final int transcode_activity_outfile_path_edit_text=0x7f0f02c1;
    public static final int transcode_activity_outfile_path_text=0x7f0f02c2;
    public static final int transcode_activity_play_rate_text_view=0x7f0f02c3;
    public static final int transcode_activity_prepare_extract_text=0x7f0f02c4;
    public static final int transcode_activity_prepare_transcoding_text=0x7f0f02c5;
    public static final int transcode_activity_progress_text=0x7f0f02c6;
    public static final int transcode_activity_reduce_duration_checkbox_text=0x7f0f02c7;
    public static final int transcode_activity_rename_btn_text=0x7f0f02c8;
    /**
     * The five result_ fields take 0x7f0f02c9 to 0x7f0f02cd, ordered back_main, gift, play_video,
     * share, video_info.
     */
    public static final int transcode_activity_result_back_main_activity_btn_text=0x7f0f02c9;
    public static final int transcode_activity_result_gift_btn_text=0x7f0f02ca;
    public static final int transcode_activity_result_play_video_btn_text=0x7f0f02cb;
    public static final int transcode_activity_result_share_btn_text=0x7f0f02cc;
    public static final int transcode_activity_result_video_info_btn_text=0x7f0f02cd;
    /**
     * The three service_notify_ fields order complete_title, text, title at 0x7f0f02ce to
     * 0x7f0f02d0; "text" precedes "title" because 'e' sorts below 'i'.
     */
    public static final int transcode_activity_service_notify_complete_title=0x7f0f02ce;
    public static final int transcode_activity_service_notify_text=0x7f0f02cf;
    public static final int transcode_activity_service_notify_title=0x7f0f02d0;
    public static final int transcode_activity_share_app_btn_text=0x7f0f02d1;
    public static final int transcode_activity_share_app_text=0x7f0f02d2;
    public static final int transcode_activity_title_text=0x7f0f02d3;
    public static final int transcode_activity_transcode_failure_text=0x7f0f02d4;
    public static final int transcode_activity_transcoding_text=0x7f0f02d5;
    public static final int transcode_activity_vip_btn_text=0x7f0f02d6;
    /**
     * The four transfer_ fields take 0x7f0f02d7 to 0x7f0f02da, then six udisk_ fields take
     * 0x7f0f02db to 0x7f0f02e0, and using_your_mic_to_record_audio takes 0x7f0f02e1.
     */
    public static final int transfer_activity_file_browser=0x7f0f02d7;
    public static final int transfer_help_guide_text=0x7f0f02d8;
    public static final int transfer_help_ok_btn_text=0x7f0f02d9;
    public static final int transfer_help_title_text=0x7f0f02da;
    public static final int udisk_create_file_failure=0x7f0f02db;
    public static final int udisk_dialog_cancel=0x7f0f02dc;
    public static final int udisk_dialog_confirm=0x7f0f02dd;
    public static final int udisk_dialog_text=0x7f0f02de;
    public static final int udisk_dialog_title=0x7f0f02df;
    public static final int udisk_external_storage_note=0x7f0f02e0;
    public static final int using_your_mic_to_record_audio=0x7f0f02e1;
    /**
     * The nine vcodec_activity_ fields take 0x7f0f02e2 to 0x7f0f02ea. Their positions parallel the
     * acodec_activity_ block but differ by a fixed gap only while no name sorts between them.
     */
    public static final int vcodec_activity_3gp_vcodec_list_text_view=0x7f0f02e2;
    public static final int vcodec_activity_flv_vcodec_list_text_view=0x7f0f02e3;
    public static final int vcodec_activity_mkv_vcodec_list_text_view=0x7f0f02e4;
    public static final int vcodec_activity_mp4_vcodec_list_text_view=0x7f0f02e5;
    public static final int vcodec_activity_profile_auto_text=0x7f0f02e6;
    public static final int vcodec_activity_select_vcodec_text=0x7f0f02e7;
    public static final int vcodec_activity_source_vcodec_text=0x7f0f02e8;
    public static final int vcodec_activity_title_text=0x7f0f02e9;
    public static final int vcodec_activity_ts_vcodec_list_text_view=0x7f0f02ea;
    /**
     * The 24 vid_trans_activity_ fields take 0x7f0f02eb to 0x7f0f0302, sorting before every video_
     * field because 'd' is followed by '_' (0x5f), which is below 'e'.
     */
    public static final int vid_trans_activity_confirm_text=0x7f0f02eb;
    public static final int vid_trans_activity_do_transcode_btn_text=0x7f0f02ec;
    public static final int vid_trans_activity_param_acodec_text=0x7f0f02ed;
    public static final int vid_trans_activity_param_format_text=0x7f0f02ee;
    public static final int vid_trans_activity_param_frame_text=0x7f0f02ef;
    public static final int vid_trans_activity_param_noaudio_text=0x7f0f02f0;
    public static final int vid_trans_activity_param_quality_text=0x7f0f02f1;
    public static final int vid_trans_activity_param_resolution_text=0x7f0f02f2;
    public static final int vid_trans_activity_param_text=0x7f0f02f3;
    public static final int vid_trans_activity_param_vcodec_text=0x7f0f02f4;
    /**
     * The seven param_win_ fields at 0x7f0f02f5 to 0x7f0f02fb follow the eight plain param_ fields
     * because 'w' sorts after 'v' of param_vcodec_text.
     */
    public static final int vid_trans_activity_param_win_acodec_text=0x7f0f02f5;
    public static final int vid_trans_activity_param_win_format_text=0x7f0f02f6;
    public static final int vid_trans_activity_param_win_frame_text=0x7f0f02f7;
    public static final int vid_trans_activity_param_win_noaudio_text=0x7f0f02f8;
    public static final int vid_trans_activity_param_win_quality_text=0x7f0f02f9;
    public static final int vid_trans_activity_param_win_resolution_text=0x7f0f02fa;
    public static final int vid_trans_activity_param_win_vcodec_text=0x7f0f02fb;
    public static final int vid_trans_activity_reset_param_text=0x7f0f02fc;
    public static final int vid_trans_activity_resolution_text_view=0x7f0f02fd;
    public static final int vid_trans_activity_set_param_note_text=0x7f0f02fe;
    public static final int vid_trans_activity_title_text=0x7f0f02ff;
    public static final int vid_trans_activity_trans_param_btn_text=0x7f0f0300;
    public static final int vid_trans_activity_transcoding_text=0x7f0f0301;
    public static final int vid_trans_activity_user_manual_text=0x7f0f0302;
    /**
     * video_encode_config_h_264_avc (0x7f0f0303) precedes video_encoder (0x7f0f0304) because '_'
     * is below 'r' at the position where they differ.
     */
    public static final int video_encode_config_h_264_avc=0x7f0f0303;
    public static final int video_encoder=0x7f0f0304;
    /**
     * The ten video_info_popup_ fields take 0x7f0f0305 to 0x7f0f030e.
     */
    public static final int video_info_popup_bps_text=0x7f0f0305;
    public static final int video_info_popup_duration_text=0x7f0f0306;
    public static final int video_info_popup_file_date_text=0x7f0f0307;
    public static final int video_info_popup_file_name_text=0x7f0f0308;
    public static final int video_info_popup_file_path_text=0x7f0f0309;
    public static final int video_info_popup_file_size_text=0x7f0f030a;
    public static final int video_info_popup_framerate_text=0x7f0f030b;
    public static final int video_info_popup_reduce_rate_text=0x7f0f030c;
    public static final int video_info_popup_resolution_text=0x7f0f030d;
    public static final int video_info_popup_title_text=0x7f0f030e;
    /**
     * The five video_list_activity_ fields take 0x7f0f030f to 0x7f0f0313, the four
     * video_path_dialog_ fields 0x7f0f0314 to 0x7f0f0317, and the five video_quality_activity_
     * fields 0x7f0f0318 to 0x7f0f031c.
     */
    public static final int video_list_activity_confirm_btn_text=0x7f0f030f;
    public static final int video_list_activity_not_select_toast=0x7f0f0310;
    public static final int video_list_activity_reset_btn_text=0x7f0f0311;
    public static final int video_list_activity_running_toast=0x7f0f0312;
    public static final int video_list_activity_title_text=0x7f0f0313;
    public static final int video_path_dialog_alert_title=0x7f0f0314;
    public static final int video_path_dialog_change=0x7f0f0315;
    public static final int video_path_dialog_default=0x7f0f0316;
    public static final int video_path_dialog_note=0x7f0f0317;
    public static final int video_quality_activity_high_radio_text=0x7f0f0318;
    public static final int video_quality_activity_low_radio_text=0x7f0f0319;
    public static final int video_quality_activity_medium_radio_text=0x7f0f031a;
    public static final int video_quality_activity_select_text=0x7f0f031b;
    public static final int video_quality_activity_title_text=0x7f0f031c;
    /**
     * The 59 vip_activity_ fields take 0x7f0f031d to 0x7f0f0357, the second-largest block after
     * main_activity_.
     */
    public static final int vip_activity_buy_btn_text=0x7f0f031d;
    public static final int vip_activity_buy_expired_text=0x7f0f031e;
    public static final int vip_activity_buy_info_text=0x7f0f031f;
    public static final int vip_activity_buy_name_text=0x7f0f0320;
    public static final int vip_activity_buy_note_text=0x7f0f0321;
    public static final int vip_activity_buy_start_time_text=0x7f0f0322;
    public static final int vip_activity_buy_text=0x7f0f0323;
    public static final int vip_activity_buy_title_text=0x7f0f0324;
    public static final int vip_activity_cancel_buy_btn_text=0x7f0f0325;
    public static final int vip_activity_check_btn_text=0x7f0f0326;
    public static final int vip_activity_check_note_text=0x7f0f0327;
    public static final int vip_activity_copied_toast_text=0x7f0f0328;
    public static final int vip_activity_device_id_text=0x7f0f0329;
    public static final int vip_activity_device_info_text=0x7f0f032a;
    public static final int vip_activity_goods_level1_text=0x7f0f032b;
    public static final int vip_activity_goods_level2_text=0x7f0f032c;
    public static final int vip_activity_goods_price_rmb_text=0x7f0f032d;
    public static final int vip_activity_goods_price_text=0x7f0f032e;
    public static final int vip_activity_login_btn_text=0x7f0f032f;
    public static final int vip_activity_login_in_text=0x7f0f0330;
    public static final int vip_activity_login_info_text=0x7f0f0331;
    public static final int vip_activity_login_out_text=0x7f0f0332;
    public static final int vip_activity_login_status_text=0x7f0f0333;
    public static final int vip_activity_login_userid_text=0x7f0f0334;
    public static final int vip_activity_login_username_text=0x7f0f0335;
    public static final int vip_activity_logout_btn_text=0x7f0f0336;
    public static final int vip_activity_logout_dialog_text=0x7f0f0337;
    public static final int vip_activity_not_expired_toast_text=0x7f0f0338;
    public static final int vip_activity_not_install_wx_toast_text=0x7f0f0339;
    public static final int vip_activity_not_login_wx_toast_text=0x7f0f033a;
    public static final int vip_activity_not_need_buy_text=0x7f0f033b;
    /**
     * The eight price fields take 0x7f0f033c to 0x7f0f0343 in digit order, so price1 plus 3 gives
     * 0x7f0f033f, which is price4. Any offset arithmetic on these relies on no other name sorting
     * between "price1" and "price8".
     */
    public static final int vip_activity_price1_text=0x7f0f033c;
    public static final int vip_activity_price2_text=0x7f0f033d;
    public static final int vip_activity_price3_text=0x7f0f033e;
    public static final int vip_activity_price4_text=0x7f0f033f;
    public static final int vip_activity_price5_text=0x7f0f0340;
    public static final int vip_activity_price6_text=0x7f0f0341;
    public static final int vip_activity_price7_text=0x7f0f0342;
    public static final int vip_activity_price8_text=0x7f0f0343;
    public static final int vip_activity_renew_btn_text=0x7f0f0344;
    public static final int vip_activity_sync_btn_text=0x7f0f0345;
    public static final int vip_activity_sync_device_toast_text=0x7f0f0346;
    public static final int vip_activity_this_device_text=0x7f0f0347;
    public static final int vip_activity_title_text=0x7f0f0348;
    public static final int vip_activity_try_unit_text=0x7f0f0349;
    public static final int vip_activity_unregister_btn_text=0x7f0f034a;
    public static final int vip_activity_unregister_dialog_text=0x7f0f034b;
    public static final int vip_activity_user_agree_text=0x7f0f034c;
    public static final int vip_activity_vip_info_text=0x7f0f034d;
    public static final int vip_activity_vip_level_1_text=0x7f0f034e;
    public static final int vip_activity_vip_level_text=0x7f0f034f;
    /**
     * The eight wx_ toast fields take 0x7f0f0350 to 0x7f0f0357, ordered auth_deny, cancel, logout,
     * prepay, success, unknow, unregister, unsupport.
     */
    public static final int vip_activity_wx_auth_deny_toast_text=0x7f0f0350;
    public static final int vip_activity_wx_cancel_toast_text=0x7f0f0351;
    public static final int vip_activity_wx_logout_toast_text=0x7f0f0352;
    public static final int vip_activity_wx_prepay_exception_toast_text=0x7f0f0353;
    public static final int vip_activity_wx_success_toast_text=0x7f0f0354;
    public static final int vip_activity_wx_unknow_err_toast_text=0x7f0f0355;
    public static final int vip_activity_wx_unregister_toast_text=0x7f0f0356;
    public static final int vip_activity_wx_unsupport_err_toast_text=0x7f0f0357;
    /**
     * The nine vip_guide_ fields take 0x7f0f0358 to 0x7f0f0360, after every vip_activity_ field
     * because 'g' follows 'a'.
     */
    public static final int vip_guide_accept_btn_text=0x7f0f0358;
    public static final int vip_guide_buy_point_btn_text=0x7f0f0359;
    public static final int vip_guide_content1_text=0x7f0f035a;
    public static final int vip_guide_content2_text=0x7f0f035b;
    public static final int vip_guide_deny_btn_text=0x7f0f035c;
    public static final int vip_guide_left_point_btn_text=0x7f0f035d;
    public static final int vip_guide_title_text=0x7f0f035e;
    public static final int vip_guide_try_btn_text=0x7f0f035f;
    public static final int vip_guide_watermark_btn_text=0x7f0f0360;
    /**
     * vip_old_user_content_text takes 0x7f0f0361, after vip_guide_ because 'o' follows 'g', and
     * webdav_activity_user_manual_text follows at 0x7f0f0362.
     */
    public static final int vip_old_user_content_text=0x7f0f0361;
    public static final int webdav_activity_user_manual_text=0x7f0f0362;
    /**
     * with_audio (0x7f0f0363) precedes without_audio (0x7f0f0364) as its prefix. The low half
     * 0x0364 is 868, so the list holds 869 fields numbered 0 through 868.
     */
    public static final int with_audio=0x7f0f0363;
    public static final int without_audio=0x7f0f0364;

    /**
     * The private no-argument constructor means no instance can be made from outside, so every
     * field is read statically.
     */
    private R$string() {}
}
