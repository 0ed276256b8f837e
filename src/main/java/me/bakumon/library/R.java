package me.bakumon.library;

public final class R {
    private R() {}
    public static final class anim {
        public static final int bulletin_item_enter = 0x7f010010;
        public static final int bulletin_item_leave = 0x7f010011;
        private anim() {}
    }
    public static final class attr {
        public static final int bulletinEnterAnim = 0x7f030061;
        public static final int bulletinInterval = 0x7f030062;
        public static final int bulletinLeaveAnim = 0x7f030063;
        private attr() {}
    }
    public static final class drawable {
        public static final int icon_notice = 0x7f0700bd;
        public static final int simple_item_shape_bg = 0x7f0700e6;
        private drawable() {}
    }
    public static final class id {
        public static final int iv_image = 0x7f08011a;
        public static final int tv_content = 0x7f080369;
        private id() {}
    }
    public static final class layout {
        public static final int simple_item = 0x7f0b0107;
        private layout() {}
    }
    public static final class string {
        public static final int app_name = 0x7f0f0027;
        private string() {}
    }
    public static final class styleable {
        public static final int[] BulletinView = { 0x7f030061, 0x7f030062, 0x7f030063 };
        public static final int BulletinView_bulletinEnterAnim = 0;
        public static final int BulletinView_bulletinInterval = 1;
        public static final int BulletinView_bulletinLeaveAnim = 2;
        private styleable() {}
    }
}
