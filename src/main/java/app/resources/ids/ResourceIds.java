/*
 * Holds a fixed table of named int constants with no methods, no state that changes and no
 * required call order. The values run consecutively upward from 0x7F0A0000, one step per declared
 * name, and the names appear in ASCII string order, so uppercase names come first and lowercase
 * names follow. Other code can refer to an entry by name as a compile-time constant and get a
 * distinct number back. Because each value is simply one more than the one before, the table stays
 * unique only as long as that counting rule holds from the first entry to the last.
 */
package app.resources.ids;

/**
 * The class is final and declares only public static final int fields initialised with literals,
 * so every field is a compile-time constant. Any class compiled against it copies the numbers into
 * its own bytecode, so changing a value here has no effect on such a class until that class is
 * compiled again. The same property lets these names be used as case labels in a switch. Since the
 * values are all distinct, no two labels in such a switch can collide.
 */
public final class ResourceIds {

  /**
   * The first entry takes the base value 0x7F0A0000, which is 2131361792 in decimal, so it is the
   * number a log or debugger shows for it. Every later entry is this base plus its position in the
   * list, counting from zero. This entry sits at position zero because uppercase letters sort
   * before lowercase ones in ASCII.
   */
  public static final int ALT = 0x7F0A0000;
  /**
   * BOTTOM_END sorts before BOTTOM_START because 'E' (0x45) is below 'S' (0x53). It therefore
   * takes the next value, base plus one.
   */
  public static final int BOTTOM_END = 0x7F0A0001;
  public static final int BOTTOM_START = 0x7F0A0002;
  /**
   * The uppercase names run from ALT at 0x7F0A0000 through TOP_START at 0x7F0A000D, which makes
   * fourteen entries ordered by plain string comparison. For example, CTRL comes after
   * BOTTOM_START because 'C' is greater than 'B'.
   */
  public static final int CTRL = 0x7F0A0003;
  public static final int FUNCTION = 0x7F0A0004;
  public static final int META = 0x7F0A0005;
  /**
   * NO_DEBUG is sixth in string order, so it takes base plus six, 0x7F0A0006. Its value says
   * nothing about its meaning; it only reflects its place in the sorted list.
   */
  public static final int NO_DEBUG = 0x7F0A0006;
  public static final int SHIFT = 0x7F0A0007;
  public static final int SHOW_ALL = 0x7F0A0008;
  /**
   * SHOW_PATH sorts after SHOW_ALL because 'P' is above 'A', and SHOW_PROGRESS follows it because
   * "PR" is above "PA". The three SHOW_ names therefore hold 0x08, 0x09 and 0x0A in the low half.
   */
  public static final int SHOW_PATH = 0x7F0A0009;
  public static final int SHOW_PROGRESS = 0x7F0A000A;
  public static final int SYM = 0x7F0A000B;
  public static final int TOP_END = 0x7F0A000C;
  public static final int TOP_START = 0x7F0A000D;
  /**
   * The first lowercase name follows the last uppercase one, so it gets the next offset, 0x0E,
   * which is 14. Every uppercase name sorts below every lowercase name, since 'Z' (0x5A) is below
   * 'a' (0x61).
   */
  public static final int accelerate = 0x7F0A000E;
  public static final int accessibility_action_clickable_span = 0x7F0A000F;
  /**
   * The numbered names sort as strings, not as numbers. Suffix 1 is at 0x11, suffix 10 follows at
   * 0x12, and suffix 2 only appears at 0x1C, after 10 through 19. The number in a name is
   * therefore not its offset from the first entry of the group.
   */
  public static final int accessibility_custom_action_0 = 0x7F0A0010;
  public static final int accessibility_custom_action_1 = 0x7F0A0011;
  public static final int accessibility_custom_action_10 = 0x7F0A0012;
  public static final int accessibility_custom_action_11 = 0x7F0A0013;
  public static final int accessibility_custom_action_12 = 0x7F0A0014;
  public static final int accessibility_custom_action_13 = 0x7F0A0015;
  public static final int accessibility_custom_action_14 = 0x7F0A0016;
  public static final int accessibility_custom_action_15 = 0x7F0A0017;
  public static final int accessibility_custom_action_16 = 0x7F0A0018;
  public static final int accessibility_custom_action_17 = 0x7F0A0019;
  public static final int accessibility_custom_action_18 = 0x7F0A001A;
  public static final int accessibility_custom_action_19 = 0x7F0A001B;
  /**
   * Suffix 2 lands after suffix 19 because the character '2' is greater than '1'. Its value,
   * 0x7F0A001C, is its position in the whole list, not a number derived from the suffix.
   */
  public static final int accessibility_custom_action_2 = 0x7F0A001C;
  public static final int accessibility_custom_action_20 = 0x7F0A001D;
  public static final int accessibility_custom_action_21 = 0x7F0A001E;
  public static final int accessibility_custom_action_22 = 0x7F0A001F;
  public static final int accessibility_custom_action_23 = 0x7F0A0020;
  public static final int accessibility_custom_action_24 = 0x7F0A0021;
  public static final int accessibility_custom_action_25 = 0x7F0A0022;
  public static final int accessibility_custom_action_26 = 0x7F0A0023;
  public static final int accessibility_custom_action_27 = 0x7F0A0024;
  public static final int accessibility_custom_action_28 = 0x7F0A0025;
  public static final int accessibility_custom_action_29 = 0x7F0A0026;
  /**
   * Suffix 3 comes right after suffix 29 because "3" is greater than "29" as a string. It is in
   * turn followed by 30 and 31 before 4 appears at 0x2A.
   */
  public static final int accessibility_custom_action_3 = 0x7F0A0027;
  public static final int accessibility_custom_action_30 = 0x7F0A0028;
  public static final int accessibility_custom_action_31 = 0x7F0A0029;
  public static final int accessibility_custom_action_4 = 0x7F0A002A;
  public static final int accessibility_custom_action_5 = 0x7F0A002B;
  public static final int accessibility_custom_action_6 = 0x7F0A002C;
  public static final int accessibility_custom_action_7 = 0x7F0A002D;
  public static final int accessibility_custom_action_8 = 0x7F0A002E;
  /**
   * The thirty-two numbered entries, 0 to 31, fill 0x10 through 0x2F. Adding a suffix that sorts
   * inside this run while keeping the counting rule would push every later value up by one.
   */
  public static final int accessibility_custom_action_9 = 0x7F0A002F;
  /**
   * The accessories_ names sort after the accessibility_ names because "accesso" is greater than
   * "accessi". They take 0x30 through 0x33.
   */
  public static final int accessories_close_btn = 0x7F0A0030;
  public static final int accessories_main_container = 0x7F0A0031;
  public static final int accessories_stickers_recycler_view = 0x7F0A0032;
  public static final int accessories_tags_recycler_view = 0x7F0A0033;
  /**
   * action0 comes before action_bar because the digit '0' (0x30) is below the underscore (0x5F).
   * It therefore takes 0x34, the lowest value of the action group.
   */
  public static final int action0 = 0x7F0A0034;
  public static final int action_bar = 0x7F0A0035;
  public static final int action_bar_activity_content = 0x7F0A0036;
  public static final int action_bar_container = 0x7F0A0037;
  public static final int action_bar_root = 0x7F0A0038;
  public static final int action_bar_spinner = 0x7F0A0039;
  public static final int action_bar_subtitle = 0x7F0A003A;
  public static final int action_bar_title = 0x7F0A003B;
  public static final int action_container = 0x7F0A003C;
  public static final int action_context_bar = 0x7F0A003D;
  public static final int action_divider = 0x7F0A003E;
  public static final int action_image = 0x7F0A003F;
  public static final int action_menu_divider = 0x7F0A0040;
  public static final int action_menu_presenter = 0x7F0A0041;
  /**
   * action_mode_bar is followed directly by action_mode_bar_stub, since a name sorts before any
   * longer name that begins with it. The same prefix rule places button before buttonPanel and
   * chip before chip_group.
   */
  public static final int action_mode_bar = 0x7F0A0042;
  public static final int action_mode_bar_stub = 0x7F0A0043;
  public static final int action_mode_close_button = 0x7F0A0044;
  public static final int action_text = 0x7F0A0045;
  /**
   * actions follows action_text even though it is shorter, because its sixth character 's' is
   * greater than '_'. The comparison stops at the first character that differs, and length only
   * decides ties.
   */
  public static final int actions = 0x7F0A0046;
  public static final int activity_chooser_view_content = 0x7F0A0047;
  public static final int add = 0x7F0A0048;
  public static final int adjust_height = 0x7F0A0049;
  public static final int adjust_width = 0x7F0A004A;
  /**
   * Mixed-case names sort by raw character codes. alertTitle comes after adjust_width because 'l'
   * is greater than 'd' at the second character, and the uppercase 'T' plays no part in that
   * decision.
   */
  public static final int alertTitle = 0x7F0A004B;
  public static final int aligned = 0x7F0A004C;
  public static final int all = 0x7F0A004D;
  public static final int always = 0x7F0A004E;
  /**
   * animateToEnd and animateToStart differ first at 'E' versus 'S', so they take the consecutive
   * values 0x4F and 0x50.
   */
  public static final int animateToEnd = 0x7F0A004F;
  public static final int animateToStart = 0x7F0A0050;
  public static final int asConfigured = 0x7F0A0051;
  public static final int async = 0x7F0A0052;
  public static final int auto = 0x7F0A0053;
  public static final int autoComplete = 0x7F0A0054;
  /**
   * autoCompleteToEnd follows autoComplete because it extends that name. automatic comes only
   * after autoCompleteToStart because 'm' (0x6D) is greater than 'C' (0x43).
   */
  public static final int autoCompleteToEnd = 0x7F0A0055;
  public static final int autoCompleteToStart = 0x7F0A0056;
  public static final int automatic = 0x7F0A0057;
  public static final int barrier = 0x7F0A0058;
  public static final int baseline = 0x7F0A0059;
  public static final int beginOnFirstDraw = 0x7F0A005A;
  public static final int beginning = 0x7F0A005B;
  public static final int blocking = 0x7F0A005C;
  public static final int bottom = 0x7F0A005D;
  public static final int bottom_to_top = 0x7F0A005E;
  public static final int bounce = 0x7F0A005F;
  public static final int box_count = 0x7F0A0060;
  /**
   * The browser_actions_ names hold 0x61 through 0x65. Within the group, header sorts before
   * menu_item_, and menu_items sorts after menu_item_text because 's' is greater than '_'.
   */
  public static final int browser_actions_header_text = 0x7F0A0061;
  public static final int browser_actions_menu_item_icon = 0x7F0A0062;
  public static final int browser_actions_menu_item_text = 0x7F0A0063;
  public static final int browser_actions_menu_items = 0x7F0A0064;
  public static final int browser_actions_menu_view = 0x7F0A0065;
  public static final int button = 0x7F0A0066;
  public static final int buttonPanel = 0x7F0A0067;
  public static final int cancel_action = 0x7F0A0068;
  public static final int cancel_button = 0x7F0A0069;
  public static final int center = 0x7F0A006A;
  public static final int centerCrop = 0x7F0A006B;
  public static final int centerInside = 0x7F0A006C;
  public static final int center_horizontal = 0x7F0A006D;
  public static final int center_vertical = 0x7F0A006E;
  public static final int chain = 0x7F0A006F;
  public static final int chains = 0x7F0A0070;
  public static final int checkbox = 0x7F0A0071;
  public static final int checked = 0x7F0A0072;
  public static final int chip = 0x7F0A0073;
  /**
   * chip1 through chip3 sit between chip and chip_group, because digits sort below the underscore.
   * They take 0x74, 0x75 and 0x76 in suffix order, since each suffix is a single digit.
   */
  public static final int chip1 = 0x7F0A0074;
  public static final int chip2 = 0x7F0A0075;
  public static final int chip3 = 0x7F0A0076;
  public static final int chip_group = 0x7F0A0077;
  public static final int chronometer = 0x7F0A0078;
  public static final int clear_text = 0x7F0A0079;
  public static final int clip_horizontal = 0x7F0A007A;
  public static final int clip_vertical = 0x7F0A007B;
  public static final int collapseActionView = 0x7F0A007C;
  public static final int color_picker_item = 0x7F0A007D;
  public static final int color_picker_list = 0x7F0A007E;
  /**
   * The names with this shared prefix stay together at 0x7F through 0x88, because sorting groups
   * names that share a prefix. The order inside the group again follows characters, so
   * smart_instructions_0 precedes smart_instructions_or.
   */
  public static final int com_facebook_body_frame = 0x7F0A007F;
  public static final int com_facebook_button_xout = 0x7F0A0080;
  public static final int com_facebook_device_auth_instructions = 0x7F0A0081;
  public static final int com_facebook_fragment_container = 0x7F0A0082;
  public static final int com_facebook_login_fragment_progress_bar = 0x7F0A0083;
  public static final int com_facebook_smart_instructions_0 = 0x7F0A0084;
  public static final int com_facebook_smart_instructions_or = 0x7F0A0085;
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7F0A0086;
  public static final int com_facebook_tooltip_bubble_view_text_body = 0x7F0A0087;
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7F0A0088;
  /**
   * confirm_button sorts before confirmation_code because '_' is below 'a'. Both fall between the
   * com_ group and container.
   */
  public static final int confirm_button = 0x7F0A0089;
  public static final int confirmation_code = 0x7F0A008A;
  public static final int container = 0x7F0A008B;
  public static final int content = 0x7F0A008C;
  public static final int contentPanel = 0x7F0A008D;
  public static final int coordinator = 0x7F0A008E;
  /**
   * The three-letter name cos sits at 0x8F, between coordinator and counter_image, because "cos"
   * is greater than "coo" and less than "cou".
   */
  public static final int cos = 0x7F0A008F;
  public static final int counter_image = 0x7F0A0090;
  public static final int counter_text = 0x7F0A0091;
  public static final int custom = 0x7F0A0092;
  public static final int customPanel = 0x7F0A0093;
  public static final int cut = 0x7F0A0094;
  public static final int dark = 0x7F0A0095;
  public static final int date_picker_actions = 0x7F0A0096;
  public static final int decelerate = 0x7F0A0097;
  public static final int decelerateAndComplete = 0x7F0A0098;
  public static final int decor_content_parent = 0x7F0A0099;
  public static final int default_activity_button = 0x7F0A009A;
  public static final int deltaRelative = 0x7F0A009B;
  /**
   * design_ names at 0x9C through 0xA0 sort before dialog_ because 'e' is below 'i'. Within the
   * group, design_menu_item_action_area_stub directly follows design_menu_item_action_area.
   */
  public static final int design_bottom_sheet = 0x7F0A009C;
  public static final int design_menu_item_action_area = 0x7F0A009D;
  public static final int design_menu_item_action_area_stub = 0x7F0A009E;
  public static final int design_menu_item_text = 0x7F0A009F;
  public static final int design_navigation_view = 0x7F0A00A0;
  public static final int dialog_button = 0x7F0A00A1;
  /**
   * The dialog_ button and text names hold 0xA1 through 0xA9. dialog_button comes first because
   * "b" is below "c", the first letter of dialog_cancel_btn.
   */
  public static final int dialog_cancel_btn = 0x7F0A00A2;
  public static final int dialog_delete_btn = 0x7F0A00A3;
  public static final int dialog_edit_btn = 0x7F0A00A4;
  public static final int dialog_message = 0x7F0A00A5;
  public static final int dialog_ok_btn = 0x7F0A00A6;
  public static final int dialog_set_cover_btn = 0x7F0A00A7;
  public static final int dialog_title = 0x7F0A00A8;
  public static final int dialog_username_value = 0x7F0A00A9;
  public static final int dimensions = 0x7F0A00AA;
  public static final int direct = 0x7F0A00AB;
  public static final int disableHome = 0x7F0A00AC;
  public static final int disablePostScroll = 0x7F0A00AD;
  public static final int disableScroll = 0x7F0A00AE;
  public static final int display_always = 0x7F0A00AF;
  /**
   * donation_button1 to donation_button3 hold 0xB0 to 0xB2, and donation_buttons follows at 0xB3
   * because 's' is greater than any digit. If a new numbered button were placed in this run,
   * donation_buttons and every later name would need to move up by one.
   */
  public static final int donation_button1 = 0x7F0A00B0;
  public static final int donation_button2 = 0x7F0A00B1;
  public static final int donation_button3 = 0x7F0A00B2;
  public static final int donation_buttons = 0x7F0A00B3;
  public static final int donation_close_btn = 0x7F0A00B4;
  public static final int donation_desc = 0x7F0A00B5;
  public static final int donation_title = 0x7F0A00B6;
  public static final int donation_title_icon = 0x7F0A00B7;
  public static final int donation_title_text = 0x7F0A00B8;
  /**
   * The drag direction names are ordered alphabetically (Down, End, Left, Right, Start, Up), not
   * by any layout meaning. They occupy 0xB9 through 0xBE.
   */
  public static final int dragDown = 0x7F0A00B9;
  public static final int dragEnd = 0x7F0A00BA;
  public static final int dragLeft = 0x7F0A00BB;
  public static final int dragRight = 0x7F0A00BC;
  public static final int dragStart = 0x7F0A00BD;
  public static final int dragUp = 0x7F0A00BE;
  public static final int dropdown_menu = 0x7F0A00BF;
  /**
   * easeIn precedes easeInOut by the prefix rule, and easeOut follows both because 'O' is greater
   * than 'I'.
   */
  public static final int easeIn = 0x7F0A00C0;
  public static final int easeInOut = 0x7F0A00C1;
  public static final int easeOut = 0x7F0A00C2;
  public static final int edit_query = 0x7F0A00C3;
  /**
   * The editor_ names fill 0xC4 through 0xDD, which is twenty-six entries. Within the group,
   * editor_nav is followed by editor_nav_divider, editor_nav_search, editor_nav_title and
   * editor_nav_user, so the shared prefix keeps the navigation entries adjacent.
   */
  public static final int editor_apply_btn = 0x7F0A00C4;
  public static final int editor_buttons_bar = 0x7F0A00C5;
  public static final int editor_buttons_container = 0x7F0A00C6;
  public static final int editor_cancel_btn = 0x7F0A00C7;
  public static final int editor_donate_again = 0x7F0A00C8;
  public static final int editor_donation_button = 0x7F0A00C9;
  public static final int editor_donation_container = 0x7F0A00CA;
  public static final int editor_editing_buttons = 0x7F0A00CB;
  public static final int editor_finish_btn = 0x7F0A00CC;
  public static final int editor_main_container = 0x7F0A00CD;
  public static final int editor_nav = 0x7F0A00CE;
  public static final int editor_nav_divider = 0x7F0A00CF;
  public static final int editor_nav_search = 0x7F0A00D0;
  public static final int editor_nav_title = 0x7F0A00D1;
  public static final int editor_nav_user = 0x7F0A00D2;
  public static final int editor_progress = 0x7F0A00D3;
  public static final int editor_redo_btn = 0x7F0A00D4;
  public static final int editor_seek_bar_thickness = 0x7F0A00D5;
  public static final int editor_tab_add = 0x7F0A00D6;
  public static final int editor_tab_edit = 0x7F0A00D7;
  public static final int editor_tab_layout = 0x7F0A00D8;
  public static final int editor_tools_layout = 0x7F0A00D9;
  public static final int editor_tools_list = 0x7F0A00DA;
  public static final int editor_trash_bin = 0x7F0A00DB;
  public static final int editor_undo_btn = 0x7F0A00DC;
  public static final int editor_view_pager_divider = 0x7F0A00DD;
  /**
   * end is a prefix of end_padder, so it comes first at 0xDE. enterAlways follows at 0xE0 because
   * 't' is greater than 'd'.
   */
  public static final int end = 0x7F0A00DE;
  public static final int end_padder = 0x7F0A00DF;
  public static final int enterAlways = 0x7F0A00E0;
  public static final int enterAlwaysCollapsed = 0x7F0A00E1;
  public static final int exitUntilCollapsed = 0x7F0A00E2;
  public static final int expand_activities_button = 0x7F0A00E3;
  public static final int expanded_menu = 0x7F0A00E4;
  public static final int fade = 0x7F0A00E5;
  public static final int fill = 0x7F0A00E6;
  public static final int fill_horizontal = 0x7F0A00E7;
  public static final int fill_vertical = 0x7F0A00E8;
  public static final int filled = 0x7F0A00E9;
  /**
   * Names starting with "fit" sort by the next character, so fitBottomStart (B) comes before
   * fitCenter (C), fitEnd, fitStart, fitToContents and fitXY. That run covers 0xEA through 0xEF.
   */
  public static final int fitBottomStart = 0x7F0A00EA;
  public static final int fitCenter = 0x7F0A00EB;
  public static final int fitEnd = 0x7F0A00EC;
  public static final int fitStart = 0x7F0A00ED;
  public static final int fitToContents = 0x7F0A00EE;
  public static final int fitXY = 0x7F0A00EF;
  public static final int fixed = 0x7F0A00F0;
  public static final int flip = 0x7F0A00F1;
  public static final int floating = 0x7F0A00F2;
  public static final int focusCrop = 0x7F0A00F3;
  public static final int font_picker_list = 0x7F0A00F4;
  public static final int forever = 0x7F0A00F5;
  public static final int fragment_container_view_tag = 0x7F0A00F6;
  public static final int ghost_view = 0x7F0A00F7;
  public static final int ghost_view_holder = 0x7F0A00F8;
  /**
   * gone takes 0xF9 and graph 0xFA, because 'o' is below 'r'. graph_wrap follows graph by the
   * prefix rule.
   */
  public static final int gone = 0x7F0A00F9;
  public static final int graph = 0x7F0A00FA;
  public static final int graph_wrap = 0x7F0A00FB;
  public static final int group_divider = 0x7F0A00FC;
  public static final int groups = 0x7F0A00FD;
  public static final int hideable = 0x7F0A00FE;
  /**
   * home is 0xFF, the last value whose low half fits in one byte. homeAsUp at 0x100 shows that the
   * counting simply carries into the next hex digit, and the values keep rising by one.
   */
  public static final int home = 0x7F0A00FF;
  public static final int homeAsUp = 0x7F0A0100;
  public static final int honorRequest = 0x7F0A0101;
  public static final int icon = 0x7F0A0102;
  public static final int icon_group = 0x7F0A0103;
  public static final int icon_only = 0x7F0A0104;
  public static final int ifRoom = 0x7F0A0105;
  public static final int ignore = 0x7F0A0106;
  public static final int ignoreRequest = 0x7F0A0107;
  public static final int image = 0x7F0A0108;
  public static final int info = 0x7F0A0109;
  public static final int inline = 0x7F0A010A;
  public static final int invisible = 0x7F0A010B;
  public static final int italic = 0x7F0A010C;
  /**
   * This is the longest name in its neighbourhood, yet it sits at 0x10D only because "it" sorts
   * after "ita". Name length never affects position except when one name is a prefix of another.
   */
  public static final int item_touch_helper_previous_elevation = 0x7F0A010D;
  public static final int jumpToEnd = 0x7F0A010E;
  public static final int jumpToStart = 0x7F0A010F;
  public static final int labeled = 0x7F0A0110;
  public static final int large = 0x7F0A0111;
  public static final int largeLabel = 0x7F0A0112;
  public static final int layout = 0x7F0A0113;
  public static final int left = 0x7F0A0114;
  public static final int left_to_right = 0x7F0A0115;
  public static final int light = 0x7F0A0116;
  /**
   * line1 and line3 hold the neighbouring values 0x117 and 0x118. The values count entries, so
   * digits inside names never leave gaps in the numbers.
   */
  public static final int line1 = 0x7F0A0117;
  public static final int line3 = 0x7F0A0118;
  public static final int linear = 0x7F0A0119;
  public static final int listMode = 0x7F0A011A;
  public static final int list_item = 0x7F0A011B;
  /**
   * The main_ names take 0x11C through 0x121. main_donation_fragment and main_donation_small
   * follow main_donation by the prefix rule, and they come before main_fragment_container because
   * 'd' is below 'f'.
   */
  public static final int main_container = 0x7F0A011C;
  public static final int main_donation = 0x7F0A011D;
  public static final int main_donation_fragment = 0x7F0A011E;
  public static final int main_donation_small = 0x7F0A011F;
  public static final int main_fragment_container = 0x7F0A0120;
  public static final int main_splash = 0x7F0A0121;
  public static final int masked = 0x7F0A0122;
  public static final int media_actions = 0x7F0A0123;
  /**
   * The menu_sort_ names come in blocks of four for each of name, newest, random and trending: the
   * bare name, then _check, _icon and _text. Sixteen entries fill 0x124 through 0x133, and each
   * block starts exactly four values after the one before it.
   */
  public static final int menu_sort_name = 0x7F0A0124;
  public static final int menu_sort_name_check = 0x7F0A0125;
  public static final int menu_sort_name_icon = 0x7F0A0126;
  public static final int menu_sort_name_text = 0x7F0A0127;
  public static final int menu_sort_newest = 0x7F0A0128;
  public static final int menu_sort_newest_check = 0x7F0A0129;
  public static final int menu_sort_newest_icon = 0x7F0A012A;
  public static final int menu_sort_newest_text = 0x7F0A012B;
  public static final int menu_sort_random = 0x7F0A012C;
  public static final int menu_sort_random_check = 0x7F0A012D;
  public static final int menu_sort_random_icon = 0x7F0A012E;
  public static final int menu_sort_random_text = 0x7F0A012F;
  public static final int menu_sort_trending = 0x7F0A0130;
  public static final int menu_sort_trending_check = 0x7F0A0131;
  public static final int menu_sort_trending_icon = 0x7F0A0132;
  public static final int menu_sort_trending_text = 0x7F0A0133;
  public static final int message = 0x7F0A0134;
  public static final int messenger_send_button = 0x7F0A0135;
  public static final int middle = 0x7F0A0136;
  public static final int mini = 0x7F0A0137;
  /**
   * The month_ names precede motion_base because 'n' is below 't' at the fourth character. Within
   * them, month_navigation_next and month_navigation_previous are ordered by 'n' versus 'p'.
   */
  public static final int month_grid = 0x7F0A0138;
  public static final int month_navigation_bar = 0x7F0A0139;
  public static final int month_navigation_fragment_toggle = 0x7F0A013A;
  public static final int month_navigation_next = 0x7F0A013B;
  public static final int month_navigation_previous = 0x7F0A013C;
  public static final int month_title = 0x7F0A013D;
  public static final int motion_base = 0x7F0A013E;
  /**
   * Entries with this prefix fill 0x13F through 0x153 and appear here only because of their
   * spelling. The calendar names precede card, child, internal and motion names, which precede the
   * picker names, all by character comparison.
   */
  public static final int mtrl_calendar_day_selector_frame = 0x7F0A013F;
  public static final int mtrl_calendar_days_of_week = 0x7F0A0140;
  public static final int mtrl_calendar_frame = 0x7F0A0141;
  public static final int mtrl_calendar_main_pane = 0x7F0A0142;
  public static final int mtrl_calendar_months = 0x7F0A0143;
  public static final int mtrl_calendar_selection_frame = 0x7F0A0144;
  public static final int mtrl_calendar_text_input_frame = 0x7F0A0145;
  public static final int mtrl_calendar_year_selector_frame = 0x7F0A0146;
  public static final int mtrl_card_checked_layer_id = 0x7F0A0147;
  public static final int mtrl_child_content_container = 0x7F0A0148;
  public static final int mtrl_internal_children_alpha_tag = 0x7F0A0149;
  public static final int mtrl_motion_snapshot_view = 0x7F0A014A;
  public static final int mtrl_picker_fullscreen = 0x7F0A014B;
  public static final int mtrl_picker_header = 0x7F0A014C;
  public static final int mtrl_picker_header_selection_text = 0x7F0A014D;
  public static final int mtrl_picker_header_title_and_selection = 0x7F0A014E;
  public static final int mtrl_picker_header_toggle = 0x7F0A014F;
  public static final int mtrl_picker_text_input_date = 0x7F0A0150;
  public static final int mtrl_picker_text_input_range_end = 0x7F0A0151;
  public static final int mtrl_picker_text_input_range_start = 0x7F0A0152;
  public static final int mtrl_picker_title_text = 0x7F0A0153;
  public static final int multiply = 0x7F0A0154;
  public static final int navigation_header_container = 0x7F0A0155;
  /**
   * never is a prefix of never_display, so it takes 0x156 and never_display takes 0x157.
   * new_pack_back_btn follows because "new" is greater than "nev".
   */
  public static final int never = 0x7F0A0156;
  public static final int never_display = 0x7F0A0157;
  /**
   * The new_pack_ names fill 0x158 through 0x170, twenty-five entries. Inside the group, the
   * cover_ names come before delete_btn, and share_btn is followed by share_btn_icon and
   * share_btn_text by the prefix rule.
   */
  public static final int new_pack_back_btn = 0x7F0A0158;
  public static final int new_pack_container = 0x7F0A0159;
  public static final int new_pack_cover_image = 0x7F0A015A;
  public static final int new_pack_cover_item = 0x7F0A015B;
  public static final int new_pack_cover_name = 0x7F0A015C;
  public static final int new_pack_delete_btn = 0x7F0A015D;
  public static final int new_pack_desc = 0x7F0A015E;
  public static final int new_pack_desc_value = 0x7F0A015F;
  public static final int new_pack_image = 0x7F0A0160;
  public static final int new_pack_info = 0x7F0A0161;
  public static final int new_pack_item = 0x7F0A0162;
  public static final int new_pack_main = 0x7F0A0163;
  public static final int new_pack_name = 0x7F0A0164;
  public static final int new_pack_name_value = 0x7F0A0165;
  public static final int new_pack_nav = 0x7F0A0166;
  public static final int new_pack_privacy_switch = 0x7F0A0167;
  public static final int new_pack_progress = 0x7F0A0168;
  public static final int new_pack_scroll = 0x7F0A0169;
  public static final int new_pack_share_btn = 0x7F0A016A;
  public static final int new_pack_share_btn_icon = 0x7F0A016B;
  public static final int new_pack_share_btn_text = 0x7F0A016C;
  public static final int new_pack_stickers_grid = 0x7F0A016D;
  public static final int new_pack_sync_icon = 0x7F0A016E;
  public static final int new_pack_sync_status = 0x7F0A016F;
  public static final int new_pack_sync_text = 0x7F0A0170;
  /**
   * The new_sticker_ names come right after the new_pack_ group because 's' is greater than 'p'.
   * Their three values, 0x171 through 0x173, follow the last new_pack_ value without a gap.
   */
  public static final int new_sticker_image = 0x7F0A0171;
  public static final int new_sticker_item = 0x7F0A0172;
  public static final int new_sticker_name = 0x7F0A0173;
  public static final int noScroll = 0x7F0A0174;
  public static final int none = 0x7F0A0175;
  public static final int normal = 0x7F0A0176;
  public static final int notification_background = 0x7F0A0177;
  public static final int notification_main_column = 0x7F0A0178;
  public static final int notification_main_column_container = 0x7F0A0179;
  public static final int off = 0x7F0A017A;
  public static final int on = 0x7F0A017B;
  public static final int open_graph = 0x7F0A017C;
  public static final int outline = 0x7F0A017D;
  /**
   * The pack_ names hold 0x17E through 0x18E. pack_stickers_recyclerView ends in camel case, but
   * its position is already fixed by "stickers" before that part is reached.
   */
  public static final int pack_author = 0x7F0A017E;
  public static final int pack_info = 0x7F0A017F;
  public static final int pack_item = 0x7F0A0180;
  public static final int pack_item_counter = 0x7F0A0181;
  public static final int pack_item_image = 0x7F0A0182;
  public static final int pack_item_name = 0x7F0A0183;
  public static final int pack_like_counter = 0x7F0A0184;
  public static final int pack_main = 0x7F0A0185;
  public static final int pack_name = 0x7F0A0186;
  public static final int pack_nav = 0x7F0A0187;
  public static final int pack_nav_divider = 0x7F0A0188;
  public static final int pack_progress = 0x7F0A0189;
  public static final int pack_share_btn = 0x7F0A018A;
  public static final int pack_share_btn_icon = 0x7F0A018B;
  public static final int pack_share_btn_text = 0x7F0A018C;
  public static final int pack_stickers_recyclerView = 0x7F0A018D;
  public static final int pack_toolbar = 0x7F0A018E;
  /**
   * packed comes after pack_toolbar because the underscore (0x5F) is below 'e' (0x65). As a
   * result, the whole pack_ group precedes it even though packed is shorter.
   */
  public static final int packed = 0x7F0A018F;
  public static final int page = 0x7F0A0190;
  public static final int parallax = 0x7F0A0191;
  public static final int parent = 0x7F0A0192;
  public static final int parentPanel = 0x7F0A0193;
  public static final int parentRelative = 0x7F0A0194;
  public static final int parent_matrix = 0x7F0A0195;
  public static final int password_toggle = 0x7F0A0196;
  public static final int path = 0x7F0A0197;
  public static final int pathRelative = 0x7F0A0198;
  public static final int peekHeight = 0x7F0A0199;
  public static final int percent = 0x7F0A019A;
  /**
   * The picker_ names take 0x19B through 0x1A0, and pin follows at 0x1A1 because "pin" is greater
   * than "pic".
   */
  public static final int picker_apply_btn = 0x7F0A019B;
  public static final int picker_cancel_btn = 0x7F0A019C;
  public static final int picker_edit_text = 0x7F0A019D;
  public static final int picker_nav = 0x7F0A019E;
  public static final int picker_title = 0x7F0A019F;
  public static final int picker_tools = 0x7F0A01A0;
  public static final int pin = 0x7F0A01A1;
  public static final int position = 0x7F0A01A2;
  public static final int postLayout = 0x7F0A01A3;
  /**
   * The profile_ names hold 0x1A4 through 0x1AB. profile_created_pack_grid sorts before
   * profile_image because 'c' is below 'i', and profile_pack_grid follows profile_option_btn
   * because 'p' is greater than 'o'.
   */
  public static final int profile_back_btn = 0x7F0A01A4;
  public static final int profile_container = 0x7F0A01A5;
  public static final int profile_created_pack_grid = 0x7F0A01A6;
  public static final int profile_image = 0x7F0A01A7;
  public static final int profile_name = 0x7F0A01A8;
  public static final int profile_option_btn = 0x7F0A01A9;
  public static final int profile_pack_grid = 0x7F0A01AA;
  public static final int profile_progress = 0x7F0A01AB;
  /**
   * progress_bar, progress_circular and progress_horizontal keep consecutive values 0x1AC to
   * 0x1AE, ordered by the letter after the underscore.
   */
  public static final int progress_bar = 0x7F0A01AC;
  public static final int progress_circular = 0x7F0A01AD;
  public static final int progress_horizontal = 0x7F0A01AE;
  public static final int radio = 0x7F0A01AF;
  public static final int ratingBar = 0x7F0A01B0;
  public static final int ratio = 0x7F0A01B1;
  public static final int rectangles = 0x7F0A01B2;
  /**
   * reverseSawtooth sorts under 'r' at 0x1B3, while sawtooth sits later at 0x1BF. Names that
   * contain the same word are placed by their first characters, not kept together.
   */
  public static final int reverseSawtooth = 0x7F0A01B3;
  public static final int right = 0x7F0A01B4;
  public static final int right_icon = 0x7F0A01B5;
  public static final int right_side = 0x7F0A01B6;
  public static final int right_to_left = 0x7F0A01B7;
  public static final int rounded = 0x7F0A01B8;
  /**
   * row_index_key sorts after rounded because 'w' is greater than 'u'. The save_ names that follow
   * start at 0x1BA.
   */
  public static final int row_index_key = 0x7F0A01B9;
  public static final int save_non_transition_alpha = 0x7F0A01BA;
  public static final int save_overlay_view = 0x7F0A01BB;
  public static final int save_to_pack_back_btn = 0x7F0A01BC;
  public static final int save_to_pack_grid = 0x7F0A01BD;
  public static final int save_to_pack_nav = 0x7F0A01BE;
  public static final int sawtooth = 0x7F0A01BF;
  public static final int scale = 0x7F0A01C0;
  public static final int screen = 0x7F0A01C1;
  public static final int scroll = 0x7F0A01C2;
  public static final int scrollIndicatorDown = 0x7F0A01C3;
  public static final int scrollIndicatorUp = 0x7F0A01C4;
  public static final int scrollView = 0x7F0A01C5;
  public static final int scrollable = 0x7F0A01C6;
  /**
   * The search_ names fill 0x1C7 through 0x1E4, thirty entries in all. The entries run
   * alphabetically by the part after the prefix, from badge to voice_btn.
   */
  public static final int search_badge = 0x7F0A01C7;
  public static final int search_bar = 0x7F0A01C8;
  public static final int search_box = 0x7F0A01C9;
  public static final int search_button = 0x7F0A01CA;
  public static final int search_buttons = 0x7F0A01CB;
  public static final int search_cancel_btn = 0x7F0A01CC;
  public static final int search_clear_btn = 0x7F0A01CD;
  public static final int search_close_btn = 0x7F0A01CE;
  public static final int search_edit_frame = 0x7F0A01CF;
  public static final int search_empty_result = 0x7F0A01D0;
  public static final int search_filter_label = 0x7F0A01D1;
  public static final int search_filter_packs = 0x7F0A01D2;
  public static final int search_filter_users = 0x7F0A01D3;
  public static final int search_go_btn = 0x7F0A01D4;
  public static final int search_icon = 0x7F0A01D5;
  public static final int search_mag_icon = 0x7F0A01D6;
  public static final int search_main = 0x7F0A01D7;
  public static final int search_main_container = 0x7F0A01D8;
  public static final int search_nav_container = 0x7F0A01D9;
  public static final int search_nav_search = 0x7F0A01DA;
  public static final int search_nav_search_filter = 0x7F0A01DB;
  public static final int search_packs_recycler_view = 0x7F0A01DC;
  public static final int search_plate = 0x7F0A01DD;
  public static final int search_progress = 0x7F0A01DE;
  public static final int search_query = 0x7F0A01DF;
  public static final int search_sort_btn = 0x7F0A01E0;
  public static final int search_src_text = 0x7F0A01E1;
  public static final int search_stickers_recycler_view = 0x7F0A01E2;
  public static final int search_tags_recycler_view = 0x7F0A01E3;
  public static final int search_voice_btn = 0x7F0A01E4;
  /**
   * segmentation_frame directly follows the search_ group at 0x1E5 because 'g' is greater than 'a'
   * at the third character.
   */
  public static final int segmentation_frame = 0x7F0A01E5;
  public static final int select_dialog_listview = 0x7F0A01E6;
  public static final int selected = 0x7F0A01E7;
  public static final int shortcut = 0x7F0A01E8;
  public static final int showCustom = 0x7F0A01E9;
  public static final int showHome = 0x7F0A01EA;
  public static final int showTitle = 0x7F0A01EB;
  public static final int sin = 0x7F0A01EC;
  public static final int skipCollapsed = 0x7F0A01ED;
  public static final int slide = 0x7F0A01EE;
  public static final int small = 0x7F0A01EF;
  public static final int smallLabel = 0x7F0A01F0;
  /**
   * snackbar_action and snackbar_text hold 0x1F1 and 0x1F2. snap follows at 0x1F3 because "snap"
   * is greater than "snac".
   */
  public static final int snackbar_action = 0x7F0A01F1;
  public static final int snackbar_text = 0x7F0A01F2;
  public static final int snap = 0x7F0A01F3;
  public static final int snapMargins = 0x7F0A01F4;
  public static final int spacer = 0x7F0A01F5;
  public static final int spline = 0x7F0A01F6;
  public static final int split_action_bar = 0x7F0A01F7;
  public static final int spread = 0x7F0A01F8;
  public static final int spread_inside = 0x7F0A01F9;
  public static final int square = 0x7F0A01FA;
  /**
   * src_atop, src_in and src_over are ordered by the letter after the underscore. They take 0x1FB
   * to 0x1FD.
   */
  public static final int src_atop = 0x7F0A01FB;
  public static final int src_in = 0x7F0A01FC;
  public static final int src_over = 0x7F0A01FD;
  public static final int standard = 0x7F0A01FE;
  /**
   * start is a prefix of startHorizontal and startVertical, so it comes first at 0x1FF.
   * staticLayout follows both because 'r' is below 't' at the fourth character, which places
   * "star" before "stat".
   */
  public static final int start = 0x7F0A01FF;
  public static final int startHorizontal = 0x7F0A0200;
  public static final int startVertical = 0x7F0A0201;
  public static final int staticLayout = 0x7F0A0202;
  public static final int staticPostLayout = 0x7F0A0203;
  /**
   * Values have now passed 0x200, and the rule still holds: each name gets exactly one more than
   * the previous name.
   */
  public static final int status_bar_latest_event_content = 0x7F0A0204;
  public static final int sticker_item = 0x7F0A0205;
  public static final int stop = 0x7F0A0206;
  public static final int stretch = 0x7F0A0207;
  public static final int submenuarrow = 0x7F0A0208;
  public static final int submit_area = 0x7F0A0209;
  public static final int tabMode = 0x7F0A020A;
  /**
   * The tag_accessibility_ names take 0x20B through 0x20E, followed by the other tag_ names up to
   * 0x213. tag_item sorts after all of them because 'i' is greater than 'a'.
   */
  public static final int tag_accessibility_actions = 0x7F0A020B;
  public static final int tag_accessibility_clickable_spans = 0x7F0A020C;
  public static final int tag_accessibility_heading = 0x7F0A020D;
  public static final int tag_accessibility_pane_title = 0x7F0A020E;
  public static final int tag_item = 0x7F0A020F;
  public static final int tag_screen_reader_focusable = 0x7F0A0210;
  public static final int tag_transition_group = 0x7F0A0211;
  public static final int tag_unhandled_key_event_manager = 0x7F0A0212;
  public static final int tag_unhandled_key_listeners = 0x7F0A0213;
  /**
   * The four test_ names differ only inside their middle parts. checkbox precedes radiobutton, and
   * within each pair android precedes app, because 'n' is below 'p'.
   */
  public static final int test_checkbox_android_button_tint = 0x7F0A0214;
  public static final int test_checkbox_app_button_tint = 0x7F0A0215;
  public static final int test_radiobutton_android_button_tint = 0x7F0A0216;
  public static final int test_radiobutton_app_button_tint = 0x7F0A0217;
  /**
   * The text names show the full character order. The digit in text2 (0x32) sorts below uppercase
   * textContent through textStart, which sort below the underscore in text_input_, which sorts
   * below lowercase textinput_. These entries run from 0x218 through 0x227.
   */
  public static final int text = 0x7F0A0218;
  public static final int text2 = 0x7F0A0219;
  public static final int textContent = 0x7F0A021A;
  public static final int textEditableView = 0x7F0A021B;
  public static final int textEnd = 0x7F0A021C;
  public static final int textSpacerNoButtons = 0x7F0A021D;
  public static final int textSpacerNoTitle = 0x7F0A021E;
  public static final int textStart = 0x7F0A021F;
  public static final int text_input_end_icon = 0x7F0A0220;
  public static final int text_input_start_icon = 0x7F0A0221;
  public static final int textinput_counter = 0x7F0A0222;
  public static final int textinput_error = 0x7F0A0223;
  public static final int textinput_helper_text = 0x7F0A0224;
  public static final int textinput_placeholder = 0x7F0A0225;
  public static final int textinput_prefix_text = 0x7F0A0226;
  public static final int textinput_suffix_text = 0x7F0A0227;
  /**
   * time at 0x228 precedes title at 0x229 because 'm' is below 't'. titleDividerNoCustom follows
   * title because title is its prefix.
   */
  public static final int time = 0x7F0A0228;
  public static final int title = 0x7F0A0229;
  public static final int titleDividerNoCustom = 0x7F0A022A;
  public static final int title_template = 0x7F0A022B;
  public static final int toggle = 0x7F0A022C;
  public static final int tool_item = 0x7F0A022D;
  public static final int tool_item_image = 0x7F0A022E;
  public static final int tool_item_text = 0x7F0A022F;
  /**
   * top, topPanel and top_to_bottom show uppercase sorting before the underscore: top takes 0x230,
   * topPanel 0x231 and top_to_bottom 0x232.
   */
  public static final int top = 0x7F0A0230;
  public static final int topPanel = 0x7F0A0231;
  public static final int top_to_bottom = 0x7F0A0232;
  public static final int touch_outside = 0x7F0A0233;
  /**
   * transitionToEnd and transitionToStart come before transition_current_scene, since 'T' (0x54)
   * is below '_' (0x5F). The transition_ names then continue through 0x23A.
   */
  public static final int transitionToEnd = 0x7F0A0234;
  public static final int transitionToStart = 0x7F0A0235;
  public static final int transition_current_scene = 0x7F0A0236;
  public static final int transition_layout_save = 0x7F0A0237;
  public static final int transition_position = 0x7F0A0238;
  public static final int transition_scene_layoutid_cache = 0x7F0A0239;
  public static final int transition_transform = 0x7F0A023A;
  public static final int triangle = 0x7F0A023B;
  /**
   * unchecked, uniform, unknown and unlabeled are ordered by the third and later characters: 'c'
   * before 'i' before 'k' before 'l'. They take 0x23C through 0x23F.
   */
  public static final int unchecked = 0x7F0A023C;
  public static final int uniform = 0x7F0A023D;
  public static final int unknown = 0x7F0A023E;
  public static final int unlabeled = 0x7F0A023F;
  public static final int up = 0x7F0A0240;
  public static final int useLogo = 0x7F0A0241;
  /**
   * The user_ names take 0x242 through 0x244, ordered as image, item, name. useLogo comes before
   * them because 'L' is below '_'.
   */
  public static final int user_image = 0x7F0A0242;
  public static final int user_item = 0x7F0A0243;
  public static final int user_name = 0x7F0A0244;
  public static final int view_offset_helper = 0x7F0A0245;
  public static final int visible = 0x7F0A0246;
  /**
   * This name extends visible, so it directly follows that entry at 0x247. wide follows at 0x248
   * because "wi" is greater than "vi".
   */
  public static final int visible_removing_fragment_view_tag = 0x7F0A0247;
  public static final int wide = 0x7F0A0248;
  public static final int withText = 0x7F0A0249;
  public static final int withinBounds = 0x7F0A024A;
  /**
   * wrap is a prefix of wrap_content, so it takes 0x24B and wrap_content takes 0x24C.
   */
  public static final int wrap = 0x7F0A024B;
  public static final int wrap_content = 0x7F0A024C;
  /**
   * The final entry holds 0x7F0A024D, which is 589 above the first entry, so the table has 590
   * names. All values stay below Integer.MAX_VALUE, so sorting them numerically as ints gives the
   * same order as sorting the names.
   */
  public static final int zero_corner_chip = 0x7F0A024D;
}
