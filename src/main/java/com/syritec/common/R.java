package com.syritec.common;

public final class R {
	
	public static final class string {
		public final static int app_name = 0x7f08003c;
	}
	
	public static final class drawable {
		
		public final static int ic_launcher = 0x7f020066;
		public final static int icons= 0x7f020075;
		
	}
}
