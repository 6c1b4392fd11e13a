/*
 * Plain holder for one t_history row; createdAt is a Long to carry the INTEGER column.
 */
package jp.zalrevan.dialer.rinsuke.provider;

public class History {
    public Long 	id;
    public Integer 	mode;
    public String 	title;
    public String 	dispData;
    public String 	imagePath;
    public Integer	color;
    public String	jsonData;
    public Long		createdAt;
}
