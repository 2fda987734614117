package com.drasavio.wefax;

public final class R {
    public static final class array {
        public static final int autodelete=0x7f050002;
        public static final int autodeleteValues=0x7f050003;
        public static final int lock=0x7f050004;
        public static final int lockValues=0x7f050005;
        public static final int wf=0x7f050000;
        public static final int wfValues=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int color1=0x7f060000;
        public static final int color10=0x7f060009;
        public static final int color11=0x7f06000a;
        public static final int color12=0x7f06000b;
        public static final int color2=0x7f060001;
        public static final int color3=0x7f060002;
        public static final int color4=0x7f060003;
        public static final int color5=0x7f060004;
        public static final int color6=0x7f060005;
        public static final int color7=0x7f060006;
        public static final int color8=0x7f060007;
        public static final int color9=0x7f060008;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int buttonblue=0x7f020001;
        public static final int buttonlight=0x7f020002;
        public static final int clock=0x7f020003;
        public static final int clock1=0x7f020004;
        public static final int delete=0x7f020005;
        public static final int eraser=0x7f020006;
        public static final int fullscreen=0x7f020007;
        public static final int history=0x7f020008;
        public static final int ic_action_search=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int ic_menu_archive=0x7f02000b;
        public static final int ic_menu_archive1=0x7f02000c;
        public static final int ic_menu_close_clear_cancel=0x7f02000d;
        public static final int ic_menu_close_clear_cancel1=0x7f02000e;
        public static final int ic_menu_edit=0x7f02000f;
        public static final int ic_menu_help=0x7f020010;
        public static final int ic_menu_help1=0x7f020011;
        public static final int ic_menu_info_details=0x7f020012;
        public static final int ic_menu_info_details1=0x7f020013;
        public static final int ic_menu_preferences=0x7f020014;
        public static final int ic_menu_preferences1=0x7f020015;
        public static final int ic_menu_recent_history=0x7f020016;
        public static final int line=0x7f020017;
        public static final int mybutton=0x7f020018;
        public static final int save=0x7f020019;
        public static final int share=0x7f02001a;
        public static final int slant=0x7f02001b;
        public static final int start=0x7f02001c;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0a0000;
        public static final int ProgressBar01=0x7f0a000a;
        public static final int SSTVDisplay=0x7f0a000e;
        public static final int ScrollView01=0x7f0a0005;
        public static final int TextView01=0x7f0a000b;
        public static final int about=0x7f0a0047;
        public static final int asToggleButton=0x7f0a002b;
        public static final int autostart=0x7f0a002a;
        public static final int button1=0x7f0a0029;
        public static final int button2=0x7f0a0020;
        public static final int button3=0x7f0a001f;
        public static final int button4=0x7f0a001d;
        public static final int button5=0x7f0a0038;
        public static final int button6=0x7f0a003b;
        public static final int button7=0x7f0a003e;
        public static final int bwToggleButton=0x7f0a0021;
        public static final int editText1=0x7f0a0041;
        public static final int einstellungen=0x7f0a0046;
        public static final int exit=0x7f0a0049;
        public static final int fullscreen=0x7f0a0044;
        public static final int help=0x7f0a0048;
        public static final int help1=0x7f0a0006;
        public static final int history=0x7f0a001b;
        public static final int icon=0x7f0a002d;
        public static final int label=0x7f0a002e;
        public static final int layback=0x7f0a002c;
        public static final int lin_progress_bar=0x7f0a0009;
        public static final int linearLayout1=0x7f0a003f;
        public static final int linearLayout2=0x7f0a0043;
        public static final int linearLayout3=0x7f0a0003;
        public static final int list=0x7f0a0007;
        public static final int manual=0x7f0a001e;
        public static final int okButton=0x7f0a0042;
        public static final int otherapps=0x7f0a000c;
        public static final int receive=0x7f0a000d;
        public static final int scrollView1=0x7f0a002f;
        public static final int sdlayout=0x7f0a0025;
        public static final int searchButton=0x7f0a0004;
        public static final int seekBar1=0x7f0a0022;
        public static final int settings=0x7f0a001c;
        public static final int settingsbutton=0x7f0a001a;
        public static final int sidebar=0x7f0a0018;
        public static final int slant=0x7f0a0013;
        public static final int slantbutton1=0x7f0a0017;
        public static final int slantcancelbutton=0x7f0a0016;
        public static final int slantheadertext=0x7f0a0014;
        public static final int slanttext=0x7f0a0015;
        public static final int spinner2=0x7f0a0028;
        public static final int start=0x7f0a000f;
        public static final int startcancelbutton=0x7f0a0012;
        public static final int startheadertext=0x7f0a0010;
        public static final int starttext=0x7f0a0011;
        public static final int status=0x7f0a0023;
        public static final int statusbutton=0x7f0a0019;
        public static final int textError=0x7f0a0008;
        public static final int textView1=0x7f0a0001;
        public static final int textView2=0x7f0a0002;
        public static final int textView3=0x7f0a0033;
        public static final int textView4=0x7f0a0035;
        public static final int textView5=0x7f0a0037;
        public static final int textView6=0x7f0a003a;
        public static final int textView7=0x7f0a003d;
        public static final int timePicker1=0x7f0a0040;
        public static final int timer=0x7f0a0045;
        public static final int timer1=0x7f0a0030;
        public static final int timer2=0x7f0a0031;
        public static final int timer3=0x7f0a0032;
        public static final int timer4=0x7f0a0034;
        public static final int timer5=0x7f0a0036;
        public static final int timer6=0x7f0a0039;
        public static final int timer7=0x7f0a003c;
        public static final int toggleButton1=0x7f0a0026;
        public static final int toggleButton2=0x7f0a0027;
        public static final int waterfalldisplay=0x7f0a0024;
    }
    public static final class layout {
        public static final int errordialog=0x7f030000;
        public static final int help=0x7f030001;
        public static final int history=0x7f030002;
        public static final int init=0x7f030003;
        public static final int main=0x7f030004;
        public static final int row=0x7f030005;
        public static final int timer=0x7f030006;
        public static final int timerdialog=0x7f030007;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
        public static final int ok_icon=0x7f070002;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
