package com.rentafen.share;

public final class R {

	public static final class anim {
		public static final int in_from_bottom = 0x7f040002;
		public static final int out_to_bottom = 0x7f040003;
	}

	public static final class color {
		public static final int half_transparent = 0x7f07001b;
		public static final int transparent = 0x7f07004a;
		public static final int transparent_SIXTY = 0x7f07004b;
		public static final int transparent_click_style = 0x7f070052;
	}

	public static final class drawable {
		public static final int message = 0x7f0200cf;
		public static final int selector_share_cancle = 0x7f020100;
		public static final int selector_share_message = 0x7f020101;
		public static final int selector_share_weixin_friend = 0x7f020102;
		public static final int selector_share_weixin_friend_circle = 0x7f020103;
		public static final int share_bg = 0x7f020106;
		public static final int share_cancle_normal = 0x7f020107;
		public static final int share_cancle_selecting = 0x7f020108;
		public static final int share_message_selecting = 0x7f020109;
		public static final int share_wx_friend_circle_selecting = 0x7f02010a;
		public static final int share_wx_friend_selecting = 0x7f02010b;
		public static final int transparent = 0x7f020131;
		public static final int transparent_click_style = 0x7f020132;
		public static final int wx_friend = 0x7f02013c;
		public static final int wx_friend_circle = 0x7f02013d;
	}

	public static final class id {
		public static final int pop_window_share_property_cancle_tv = 0x7f0902a7;
		public static final int pop_window_share_property_message_share_iv = 0x7f09029f;
		public static final int pop_window_share_property_message_share_tv = 0x7f0902a0;
		public static final int pop_window_share_property_wx_friend_circle_share_iv = 0x7f0902a5;
		public static final int pop_window_share_property_wx_friend_circle_share_tv = 0x7f0902a6;
		public static final int pop_window_share_property_wx_friend_share_iv = 0x7f0902a2;
		public static final int pop_window_share_property_wx_friend_share_tv = 0x7f0902a3;
		public static final int rl_share_property_message = 0x7f09029e;
		public static final int rl_share_property_wx_friend = 0x7f0902a1;
		public static final int rl_share_property_wx_friend_circle = 0x7f0902a4;
		public static final int view_share_property_container = 0x7f09029d;
		public static final int view_share_property_title = 0x7f09029c;
	}

	public static final class layout {
		public static final int view_share_property = 0x7f03007b;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0001;
		public static final int AppTheme = 0x7f0a0002;
		public static final int DialogAnimation = 0x7f0a0003;
		public static final int ShareDialog = 0x7f0a0007;
	}
}
