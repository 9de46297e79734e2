package com.renvozo.library.camera.component.focusmanager;

public final class R
{
	public static final class attr
	{
		private attr()
		{
		}

		public static final int brand = 0x7f020058;
		public static final int coverAnimDuration = 0x7f0200be;
		public static final int coverBackgroundColor = 0x7f0200bf;
		public static final int coverColor = 0x7f0200c0;
		public static final int coverIcon = 0x7f0200c1;
		public static final int coverIconHeight = 0x7f0200c2;
		public static final int coverIconWidth = 0x7f0200c3;
		public static final int manufacturer = 0x7f02012d;
		public static final int name = 0x7f020136;
		public static final int packageName = 0x7f02013c;
		public static final int previewCoverAnimDuration = 0x7f020151;
		public static final int previewCoverAnimInterpolator = 0x7f020152;
		public static final int previewCoverColor = 0x7f020153;
		public static final int previewCoverIcon = 0x7f020154;
		public static final int previewCoverIconHeight = 0x7f020155;
		public static final int previewCoverIconWidth = 0x7f020156;
		public static final int surfaceCoverColor = 0x7f0201a0;
		public static final int type = 0x7f0201d1;
		public static final int value = 0x7f0201d6;
	}

	public static final class string
	{
		private string()
		{
		}

		public static final int mtcamera_system_htc = 0x7f0c0106;
		public static final int mtcamera_system_huawei = 0x7f0c0107;
		public static final int mtcamera_system_meizu = 0x7f0c0108;
		public static final int mtcamera_system_samsung = 0x7f0c0109;
		public static final int mtcamera_system_xiaomi = 0x7f0c010a;
	}

	public static final class styleable
	{
		private styleable()
		{
		}

		public static final int[] MTCameraLayout = {
				0x7f0200be, 0x7f0200bf, 0x7f0200c0, 0x7f0200c1,
				0x7f0200c2, 0x7f0200c3, 0x7f020151, 0x7f020152,
				0x7f020153, 0x7f020154, 0x7f020155, 0x7f020156,
				0x7f0201a0
		};
		public static final int MTCameraLayout_coverAnimDuration = 0;
		public static final int MTCameraLayout_coverBackgroundColor = 1;
		public static final int MTCameraLayout_coverColor = 2;
		public static final int MTCameraLayout_coverIcon = 3;
		public static final int MTCameraLayout_coverIconHeight = 4;
		public static final int MTCameraLayout_coverIconWidth = 5;
		public static final int MTCameraLayout_previewCoverAnimDuration = 6;
		public static final int MTCameraLayout_previewCoverAnimInterpolator = 7;
		public static final int MTCameraLayout_previewCoverColor = 8;
		public static final int MTCameraLayout_previewCoverIcon = 9;
		public static final int MTCameraLayout_previewCoverIconHeight = 10;
		public static final int MTCameraLayout_previewCoverIconWidth = 11;
		public static final int MTCameraLayout_surfaceCoverColor = 12;
		public static final int[] MTCameraSecurityProgram = {
				0x7f020058, 0x7f02012d, 0x7f020136, 0x7f02013c,
				0x7f0201d1, 0x7f0201d6
		};
		public static final int MTCameraSecurityProgram_brand = 0;
		public static final int MTCameraSecurityProgram_manufacturer = 1;
		public static final int MTCameraSecurityProgram_name = 2;
		public static final int MTCameraSecurityProgram_packageName = 3;
		public static final int MTCameraSecurityProgram_type = 4;
		public static final int MTCameraSecurityProgram_value = 5;
	}

	public static final class xml
	{
		private xml()
		{
		}

		public static final int mtcamera_security_programs = 0x7f0f0003;
	}
}
