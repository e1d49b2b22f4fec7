package com.example.newbottlesknconfig;

public final class R {

	public static final class string {

		public static final int app_name = 0x7f060106;

	}

	public static final class drawable {

		public static final int ic_launcher = 0x7f0202d7;

	}

	public static final class style {

		public static final int AppBaseTheme = 0x7f080004;

		public static final int AppTheme = 0x7f08007a;
	}
}
