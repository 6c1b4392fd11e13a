package jp.zalrevan.dialer.rinsuke.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * DialerDB.
 *
 */
public final class DialerDB {

    /**
     * コンストラクタ.
     * このクラスはインスタンス化しないでそのまま使う。
     */
    private DialerDB() {};
    
    /**
     * ダイアラーテーブル.
     *
     */
    public static final class DialerColumns implements BaseColumns {

        /**
         * コンストラクタ.
         */
        private DialerColumns() {}
      
        /** URI. */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + DialerContentProvider.AUTHORITY + "/dialer");

        /** CONTENT_TYPE. */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.dialercolumns";
        
        /** CONTENT_ITEM_TYPE. */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.dialercolumns";
        
        /** テーブル名. */
        public static final String TABLE_NAME = "t_dialer"; 
        
        /** 識別名. */
        public static final String DEFINED_NAME = "dialer"; 
        
        /** TYPE: 種別. */
        public static final String MODE = "mode"; 

        /** DETAIL ID: 種別に依存するデータベースのID. */
        public static final String DETAIL_ID = "detail_id"; 

        /** TITLE: タイトル. */
        public static final String TITLE = "title"; 
        
        /** DISP DATA: ダイアラーに表示するデータ. */
        public static final String DISP_DATA = "disp_data";
        
        /** IMAGE PATH: イメージパス. */
        public static final String IMAGE_PATH = "image_path";
        
        /** COLOR: 色. */
        public static final String COLOR = "color";
        
        /** GROUP ID: グループID. */
        public static final String GROUP_ID = "group_id";
        
        /** FOOTER FLG: フッダーに表示するかどうかのフラグ. */
        public static final String FOOTER_FLG = "footer_flg";
        
    }
    
    /**
     * Mail Body.
     *
     */
    public static final class EmailColumns implements BaseColumns {

        /**
         * コンストラクタ.
         */
        private EmailColumns() {}

        /** URI. */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + DialerContentProvider.AUTHORITY + "/email");
        
        /** CONTENT_TYPE. */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.emailcolumns";
        
        /** CONTENT_ITEM_TYPE. */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.emailcolumns";
        
        /** テーブル名. */
        public static final String TABLE_NAME = "t_email"; 
        
        /** 識別名. */
        public static final String DEFINED_NAME = "email"; 
        
        /** OPTION: オプション. */
        public static final String OPTION = "option"; 
        
        /** SEND TO: 対象. */
        public static final String SEND_TO = "send_to"; 
        
        /** SEND CC: CC. */
        public static final String SEND_CC = "send_cc"; 

        /** SEND BCC: BCC. */
        public static final String SEND_BCC = "send_bcc"; 
        
        /** SUBJECT: 件名. */
        public static final String SUBJECT = "subject"; 
        
        /** BODY: 本文. */
        public static final String BODY = "body"; 
    }

    /**
     * Group.
     *
     */
    public static final class GroupColumns implements BaseColumns {

        /**
         * コンストラクタ.
         */
        private GroupColumns() {}

        /** URI. */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + DialerContentProvider.AUTHORITY + "/group");
        
        /** CONTENT_TYPE. */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.groupcolumns";
        
        /** CONTENT_ITEM_TYPE. */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.groupcolumns";
        
        /** テーブル名. */
        public static final String TABLE_NAME = "t_group"; 
        
        /** 識別名. */
        public static final String DEFINED_NAME = "group"; 
        
        /** TITLE: タイトル. */
        public static final String TITLE = "title"; 
        
        /** SORT RANK: 並び順. */
        public static final String SORT_RANK = "sort_rank"; 
        
        /** COLOR: 色. */
        public static final String COLOR= "color"; 
    }
    
    /**
     * SMS body.
     *
     */
    public static final class SMSColumns implements BaseColumns {
        /**
         * コンストラクタ.
         */
        private SMSColumns() {}

        /** URI. */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + DialerContentProvider.AUTHORITY + "/sms");

        /** CONTENT_TYPE. */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.smslcolumns";
        
        /** CONTENT_ITEM_TYPE. */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.smscolumns";
        
        /** テーブル名. */
        public static final String TABLE_NAME = "t_sms"; 
        
        /** 識別名. */
        public static final String DEFINED_NAME = "sms"; 
        
        /** OPTION: オプション. */
        public static final String OPTION = "option"; 
        
        /** SEND TO: 対象. */
        public static final String SEND_TO = "send_to"; 
        
        /** BODY: 本文. */
        public static final String BODY = "body"; 
    }
    
    /**
     * App.
     *
     */
    public static final class AppColumns implements BaseColumns {
        /**
         * コンストラクタ.
         */
        private AppColumns() {}

        /** URI. */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + DialerContentProvider.AUTHORITY + "/app");

        /** CONTENT_TYPE. */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.applcolumns";
        
        /** CONTENT_ITEM_TYPE. */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.appcolumns";
        
        /** テーブル名. */
        public static final String TABLE_NAME = "t_app"; 
        
        /** 識別名. */
        public static final String DEFINED_NAME = "app"; 
        
        /** パッケージ名. */
        public static final String PACKAGE_NAME = "package_name"; 
        
        /** アプリケーション名. */
        public static final String APP_NAME = "app_name"; 
        
        /** アクティヴィティー名. */
        public static final String ACTIVITY_NAME = "activity_name"; 
    }
    
    /**
     * History.
     *
     */
    public static final class HistoryColumns implements BaseColumns {
        /**
         * コンストラクタ.
         */
        private HistoryColumns() {}

        /** URI. */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + DialerContentProvider.AUTHORITY + "/history");

        /** CONTENT_TYPE. */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.historylcolumns";
        
        /** CONTENT_ITEM_TYPE. */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jp.favorite.dialer.rinsuke.historycolumns";
        
        /** テーブル名. */
        public static final String TABLE_NAME = "t_history"; 
        
        /** 識別名. */
        public static final String DEFINED_NAME = "history"; 
        
        /** TYPE: 種別. */
        public static final String MODE = "mode"; 

        /** TITLE: タイトル. */
        public static final String TITLE = "title"; 
        
        /** DISP DATA: ダイアラーに表示するデータ. */
        public static final String DISP_DATA = "disp_data";
        
        /** IMAGE PATH: イメージパス. */
        public static final String IMAGE_PATH = "image_path";
        
        /** COLOR: 色. */
        public static final String COLOR = "color";
        
        /** CREATED_AT: 生成日時. */
        public static final String CREATED_AT = "created_at"; 
        
        /** JSON DATA: json データ. */
        public static final String JSON_DATA = "json_data";
    }

}
