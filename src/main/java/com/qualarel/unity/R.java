package com.qualarel.unity;

public final class R
{
	private R() {}

	public final static class style
	{
		public final static int Theme_NativeShareTransparent = 0x7f0d0007;
		private style() {}
	}

	public final static class layout
	{
		public final static int native_share_custom_dialog_holder = 0x7f0a0008;
		public final static int native_share_grid_element = 0x7f0a0009;
		public final static int native_share_grid_view = 0x7f0a000a;
		private layout() {}
	}

	public final static class id
	{
		public final static int native_share_app_icon = 0x7f080051;
		public final static int native_share_app_name = 0x7f080052;
		public final static int native_share_grid_view_holder = 0x7f080053;
		private id() {}
	}
}
