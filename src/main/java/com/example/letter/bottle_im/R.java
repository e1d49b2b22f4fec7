package com.example.letter.bottle_im;

public final class R {
	 
	public static final class string {
		public static final int app_name = 0x7f060106;
	}
}
