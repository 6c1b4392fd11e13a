package jp.zalrevan.dialer.rinsuke.provider;

/**
 * ダイアラーテーブル.
 *
 */
public class Dialer {

	/** MODE:なにもしない. */
	public static final int MODE_NON = 0;
	
	/** MODE:電話発信. */
	public static final int MODE_TELEPHONE = 1;
	
	/** MODE:メール発信. */
	public static final int MODE_MAIL = 2;

	/** MODE:シェア. */
	public static final int MODE_SHARE = 3;
	
	/** MODE:SMS発信. */
	public static final int MODE_SMS = 4;
	
	/** MODE:アプリケーション. */
	public static final int MODE_APPLICATION = 5;
	
	/** FLG:off. */
	public static final int FLG_OFF = 0;
	
	/** FLG:on. */
	public static final int FLG_ON = 1;

	/** ID: レコードID. */
	public Long id;
	
	/** TYPE: 種別. */
	public Integer mode;

	/** DETAIL ID: 種別に依存するデータベースのID. */
	public Long detailId;

	/** TITLE: タイトル. */
	public String title;
	
	/** DISP DATA: ダイアラーに表示するデータ. */
	public String dispData;
	
	/** IMAGE PATH: イメージパス. */
	public String imagePath;
	
	/** COLOR: 色. */
	public Integer color;
	
	/** GROUP ID: グループID. */
	public Long groupId;
	
	/** FOOTER FLG: フッダーに表示するかどうかのフラグ. */
	public Integer footerFlg;
	
	/**
	 * ダイアラーのインスタンスを複製する。null の文字列は空文字にする。
	 * @param body 複製元
	 * @return 複製したDialer
	 */
	public static Dialer getCopy(Dialer body) {
		// Field-by-field shallow copy; body must not be null.
		Dialer copy = new Dialer();
		
		copy.id = body.id;
		copy.mode = body.mode;
		copy.detailId = body.detailId;
		
		// Only the three string fields turn null into "". Numeric fields are copied as they are
		// and may still be null, so unboxing them later still needs a null check.
		copy.title = body.title == null ? "" : body.title;
		copy.dispData = body.dispData == null ? "" : body.dispData;
		copy.imagePath = body.imagePath == null ? "" : body.imagePath;
		
		copy.color = body.color;
		copy.groupId = body.groupId;
		copy.footerFlg = body.footerFlg;
		
		return copy;
	}
	
}
