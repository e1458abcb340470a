/*
 * Decodes a Base64 string into raw bytes with the kobjects decoder.
 */
package belviRel.hnsxymoa;

import org.kobjects.base64.Base64;

public class OpenAttach{

	public static byte[] base(String string)
	{
		
		return Base64.decode(string);// 将读取的字符串转化为二进制
	}

}
