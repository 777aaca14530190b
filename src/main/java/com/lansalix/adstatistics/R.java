package com.lansalix.adstatistics;

public final class R {
	private R() {}

	public static final class layout {
		public static final int exit_layout = 0x7f0a001f;
		public static final int more_app_act = 0x7f0a0020;
		public static final int more_app_item = 0x7f0a0021;
		public static final int more_app_item_play = 0x7f0a0022;
		public static final int nv_item = 0x7f0a0032;

		private layout() {}
	}

	public static final class drawable {

		public static final int btn_close = 0x7f070055;
		public static final int easygame_btn_x_0 = 0x7f070069;
		public static final int fivestar = 0x7f07006a;
		public static final int ic_launcher = 0x7f07006e;
		public static final int more_btns_more = 0x7f070073;
		public static final int more_btns_no = 0x7f070074;
		public static final int more_btns_yes = 0x7f070075;
		public static final int more_filelist_text_small = 0x7f070076;
		public static final int more_text_list_item_title = 0x7f070077;
		public static final int more_text_list_item_title1 = 0x7f070078;
		public static final int nv_btn_cancel = 0x7f070085;
		public static final int nv_btn_cancel_click = 0x7f070086;
		public static final int nv_btn_more = 0x7f070087;
		public static final int nv_btn_more_click = 0x7f070088;
		public static final int nv_btn_yes = 0x7f070089;
		public static final int nv_btn_yes_click = 0x7f07008a;
		public static final int nv_title_exit = 0x7f07008b;
		public static final int nvdownloading = 0x7f07008c;
		public static final int nvdownloading1 = 0x7f07008d;
		public static final int nvdownloading2 = 0x7f07008e;
		public static final int nvline = 0x7f07008f;
		public static final int white = 0x7f070093;
		
		public static final int frame=0x7f07006b;

		private drawable() {}
	}

	public static final class id {
		public static final int nvnv_item1=0x7f08009b; 
		public static final int nvnv_item2=0x7f08009c; 
		public static final int  nvnv_icon1=0x7f080099; 
		public static final int nvnv_icon2=0x7f08009a; 
		public static final int nvnv_name1=0x7f08009d; 
		public static final int nvnv_name2=0x7f08009e; 
		public static final int nvnv_des1=0x7f080097; 
		public static final int nvnv_des2=0x7f080098; 
		
		
		public static final int image_ad = 0x7f08007f;

		public static final int framelayout_sub = 0x7f080073;

		public static final int btn_more = 0x7f08004d;
		public static final int btn_no = 0x7f08004e;
		public static final int btn_yes = 0x7f08004f;
		public static final int lv_icon = 0x7f08008a;
		public static final int lv_item_appname = 0x7f08008b;
		public static final int lv_item_packagename = 0x7f08008c;
		public static final int list_view_move = 0x7f080089;

		public static final int imageView = 0x7f08007c;
		public static final int imageView1 = 0x7f08007d;
		public static final int ImageView01 = 0x7f080003;
		public static final int ImageView02 = 0x7f080004;
		public static final int imageView6 = 0x7f08007e;

		public static final int filelist_behind_thumb = 0x7f080068;
		public static final int filelist_icon = 0x7f080069;
		public static final int filelist_name_subtext = 0x7f08006a;
		public static final int filelist_quickaction_button = 0x7f08006b;
		public static final int filelist_sync = 0x7f08006c;
		public static final int filelist_thumbnail = 0x7f08006d;
		public static final int filelist_thumbnail_img_container = 0x7f08006e;
		public static final int textView1 = 0x7f0800d0;

		public static final int video_icon = 0x7f0800da;

		private id() {}
	}

	public static final class color {

		public static final int bg = 0x7f05001e;
		public static final int more_filelist_text_small = 0x7f05004c;
		public static final int more_filelist_text_small1 = 0x7f05004d;
		public static final int more_filelist_text_small2 = 0x7f05004e;

		public static final int text_color_down = 0x7f050066;
		public static final int text_color_up = 0x7f050067;

		private color() {}
	}

	public static final class string {
		public static final int quit1 = 0x7f0b0060;
		public static final int cancel1 = 0x7f0b0031;
		public static final int thanks1 = 0x7f0b006d;
		public static final int thanks2 = 0x7f0b006e;
		public static final int hint1 = 0x7f0b0052;
		public static final int like1 = 0x7f0b0056;

		private string() {}
	}
}
