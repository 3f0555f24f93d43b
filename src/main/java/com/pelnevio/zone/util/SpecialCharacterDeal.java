/*
 * Escapes and unescapes text in two pairs of methods: XML entities for & < > ' and percent codes
 * for + / ? # & = and %.
 */
package com.pelnevio.zone.util;

/**
 * 对服务器接收的参数进行特殊处理.
 * 1.对xml中出现的特殊字符进行转义,以防xml解析出错. '<>&'\"
 * 2.对于url中出现的特殊字符进行转义,以防http传输中出现混乱.+/?%#&=
 */
public class SpecialCharacterDeal {
	
	public static String dealEncode(String src){
		if(src!=null){
		//优先处理‘&’，保证后面的转义字符不会被二次转译，对于转译字符的顺序不能颠倒，不然会相互影响
		//且保证同时转译回来的顺序也和转译一致.
		//url编码的时候，处理%有特殊情况,则同样的放在最开始.
		src = src.replace("&", "&amp;");
		// Example: because & is handled first, "a<b" becomes "a&lt;b"; handling & after < would
		// turn it into "a&amp;lt;b".
		src = src.replace("<", "&lt;");
		src = src.replace(">", "&gt;");
		src = src.replace("'", "&apos;");
		
		//目前对于\r\n作保留处理，即不转译
		}
		return src;
	}
	
	public static String dealDecode(String src){
		if(src!=null){
		src = src.replace("&lt;", "<");
		src = src.replace("&gt;", ">");
		src = src.replace("&amp;", "&");
		src = src.replace("&apos;", "'");
		src = src.replace("&quot;", "\"");
		//目前对于\r\n作保留处理，即不转译
		}
		return src;
	}
	
	public static String urlEncode(String src){
		if(src!=null){
		//注意,对于url编码时出现的%的特殊性,为了保证其余的的转义字符也不被混淆和相互影响,
		//顺序肯定是最开始要跟着%走,所以%的处理必须放在最开始.对应的反转义时,要最后处理%.
		src = src.replace("%", "%25");
		// Example: because % goes first, "+" ends as "%2B" and not "%252B".
		src = src.replace("+", "%2B");
		src = src.replace("/", "%2F");
		src = src.replace("?", "%3F");
		src = src.replace("#", "%23");
		src = src.replace("&", "%26");
		src = src.replace("=", "%3D");
		}
		return src;
	}
	
	public static String urlDecode(String src){
		if(src!=null){
		// Example: "%252B", the encoding of a literal "%2B", matches none of these steps, and the
		// final %25 step turns it back into "%2B".
		src = src.replace("%2B", "+");
		src = src.replace("%2F", "/");
		src = src.replace("%3F", "?");
		src = src.replace("%23", "#");
		src = src.replace("%26", "&");
		src = src.replace("%3D", "=");
		//最后反转义字符%,再顺序以后的话会影响其他的反转义.
		src = src.replace("%25", "%");
		}
		return src;
	}

}
