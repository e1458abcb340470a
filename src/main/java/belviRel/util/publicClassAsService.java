/*
 * Static fields that screens set and read to pass values across the whole process.
 */
package belviRel.util;

/**
 * 界面之间传递的公共值：选中的下一环节内码，选中收件人的内码和姓名（逗号分隔）。
 */
public class publicClassAsService {
	public static String strChoicedStateNbbm;
	public static String rynm;
	public static String ryxm;
}
