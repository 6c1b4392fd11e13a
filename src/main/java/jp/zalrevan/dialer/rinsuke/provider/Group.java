/*
 * Plain holder for one t_group row, with public fields mirroring its columns.
 */
package jp.zalrevan.dialer.rinsuke.provider;

public class Group {
    public Long 	id;
    public String 	title;
    public Integer 	sortRank;
    public Integer 	color;
}
