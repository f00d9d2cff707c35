/*
 * Holds one share-list row's title and summary, both starting as empty strings.
 */
package net.telrerex.SDLibrary;

/**
* SNS投稿のためのリストを保持するBean
**/
public class ItemBeanShare {

	  private String _title = "";// ヘッダ
	  private String _summary = "";// 情報

	  public void setTitle(String title){
		  this._title = title;
	  }
	  public String getTitle(){
		  return _title;
	  }
	  public void setSummary(String summary){
		  this._summary = summary;
	  }
	  public String getSummary(){
		  return _summary;
	  }
}
