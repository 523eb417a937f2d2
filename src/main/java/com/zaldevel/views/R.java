package com.zaldevel.views;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int ImageSrc = 0x7f030000;
		public static final int MaxRank = 0x7f030001;
		public static final int MinRank = 0x7f030002;
		public static final int PaddingLeft = 0x7f030003;
		public static final int Prefixe = 0x7f030004;

		public static final int ShowText = 0x7f030005;
		public static final int borderRadius = 0x7f03003f;
		public static final int gif = 0x7f03008e;

		public static final int gifViewStyle = 0x7f03008f;
		public static final int grivate = 0x7f030091;
		public static final int horizontal_Space = 0x7f030096;
		public static final int isChecked = 0x7f03009e;
		public static final int isFull = 0x7f03009f;
		public static final int leftImage = 0x7f0300dd;
		public static final int leftText = 0x7f0300de;
		public static final int max = 0x7f0300f7;
		public static final int paused = 0x7f030107;
		public static final int rightImage = 0x7f030129;
		public static final int rightText = 0x7f03012a;
		public static final int roundColor = 0x7f03012c;
		public static final int roundProgressColor = 0x7f03012d;
		public static final int roundWidth = 0x7f03012e;
		public static final int style = 0x7f030141;
		public static final int tabTextColor = 0x7f03014d;
		public static final int textColor = 0x7f030157;
		public static final int textIsDisplayable = 0x7f03015a;
		public static final int textSize = 0x7f03015b;
		public static final int type = 0x7f03017a;

		public static final int vertical_Space = 0x7f03017b;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int RadioTabPadding = 0x7f060005;
		public static final int SideBarTextSize = 0x7f060007;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 0x7f070089;
		public static final int rangeseek_button = 0x7f0700da;
		public static final int tab_bg_default = 0x7f070136;
		public static final int tab_bg_focused = 0x7f070137;
	}

	public static final class id {
		private id() {
		}

		public static final int FILL = 0x7f080004;
		public static final int STROKE = 0x7f08000e;
		public static final int areaname = 0x7f08002b;
		public static final int center = 0x7f080040;
		public static final int circle = 0x7f080046;
		public static final int content = 0x7f08004f;
		public static final int gv_calendar = 0x7f080074;
		public static final int header = 0x7f080075;
		public static final int layout_header = 0x7f0800af;
		public static final int left = 0x7f0800b1;
		public static final int right = 0x7f0800e3;
		public static final int round = 0x7f0800e8;
		public static final int title = 0x7f08011f;
		public static final int tv_calendar = 0x7f08015a;
		public static final int tv_calendar_day = 0x7f08015b;
		public static final int tv_month = 0x7f080160;
		public static final int tv_year = 0x7f080161;
	}

	public static final class layout {
		private layout() {
		}

		public static final int bind_calendar = 0x7f0a0033;
		public static final int bind_calendar_gridview_item = 0x7f0a0034;
		public static final int bind_city_item = 0x7f0a0035;
		public static final int bind_city_item_header = 0x7f0a0036;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f0c0030;
		public static final int calendar_month = 0x7f0c0032;
		public static final int calendar_monthvalue = 0x7f0c0033;
		public static final int calendar_week1 = 0x7f0c0034;
		public static final int calendar_week2 = 0x7f0c0035;
		public static final int calendar_week3 = 0x7f0c0036;
		public static final int calendar_week4 = 0x7f0c0037;
		public static final int calendar_week5 = 0x7f0c0038;
		public static final int calendar_week6 = 0x7f0c0039;
		public static final int calendar_week7 = 0x7f0c003a;
		public static final int calendar_year = 0x7f0c003b;
	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseTheme = 0x7f0d0006;
		public static final int AppTheme = 0x7f0d0007;
		public static final int WarpLinearLayoutDefault = 0x7f0d0117;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] CustomTheme = { 0x7f03008f };
		public static final int CustomTheme_gifViewStyle = 0;
		public static final int[] ImageTextButton = { 0x7f030000, 0x7f030003, 0x7f030005 };
		public static final int ImageTextButton_ImageSrc = 0;
		public static final int ImageTextButton_PaddingLeft = 1;
		public static final int ImageTextButton_ShowText = 2;
		public static final int[] PlayGifView = { 0x7f03008e, 0x7f030107 };
		public static final int PlayGifView_gif = 0;
		public static final int PlayGifView_paused = 1;
		public static final int[] RadioTabButton = { 0x7f03009e, 0x7f0300dd, 0x7f0300de, 0x7f030129, 0x7f03012a,
				0x7f03014d };
		public static final int RadioTabButton_isChecked = 0;
		public static final int RadioTabButton_leftImage = 1;
		public static final int RadioTabButton_leftText = 2;
		public static final int RadioTabButton_rightImage = 3;

		public static final int RadioTabButton_rightText = 4;
		public static final int RadioTabButton_tabTextColor = 5;
		public static final int[] RangeSeekBar = { 0x7f030001, 0x7f030002, 0x7f030004 };
		public static final int RangeSeekBar_MaxRank = 0;
		public static final int RangeSeekBar_MinRank = 1;
		public static final int RangeSeekBar_Prefixe = 2;

		public static final int[] RoundImageView = { 0x7f03003f, 0x7f03017a };
		public static final int RoundImageView_borderRadius = 0;

		public static final int RoundImageView_type = 1;
		public static final int[] RoundProgressBar = { 0x7f0300f7, 0x7f03012c, 0x7f03012d, 0x7f03012e, 0x7f030141,
				0x7f030157, 0x7f03015a, 0x7f03015b };
		public static final int RoundProgressBar_max = 0;
		public static final int RoundProgressBar_roundColor = 1;
		public static final int RoundProgressBar_roundProgressColor = 2;
		public static final int RoundProgressBar_roundWidth = 3;
		public static final int RoundProgressBar_style = 4;
		public static final int RoundProgressBar_textColor = 5;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_textSize = 7;
		public static final int[] WarpLinearLayout = { 0x7f030091, 0x7f030096, 0x7f03009f, 0x7f03017b };

		public static final int WarpLinearLayout_grivate = 0;
		public static final int WarpLinearLayout_horizontal_Space = 1;
		public static final int WarpLinearLayout_isFull = 2;
		public static final int WarpLinearLayout_vertical_Space = 3;
	}
}
