package jp.zalrevan.dialer.rinsuke.main.function;

/**
 * アイテム選択処理結果を、アダプタ側のCheckableLinearLayoutに反映させるためのコールバックIF
 *
 */
public interface ICheckedItem {
	
	/**
	 * 選択したアイテムにチェックマークをつけたり外したりします
	 * @param p_id 有効なアイテムIDが入ってくること
	 * @param p_checked checkedならtrue
	 */
	public void checkedItem(long p_id, boolean p_checked);
}
