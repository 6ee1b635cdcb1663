/*
 * Static helpers for a live-room client. They decode packed integer user flags into booleans,
 * levels and single-bit values, and map levels to names and score thresholds kept as
 * comma-separated constant lists. They also turn raw values into display text, avatar folder
 * paths, dotted IP strings and dates. The star, activity, gift and package lookups read shared
 * static collections on Utility, which must be filled before those methods run. None of the
 * methods keep state of their own, and most parsing failures are swallowed and replaced by a
 * default.
 */
package com.telvivex.sdk.util;

import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.dal.TsIpAndPort;
import com.telvivex.sdk.sockets.UserAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoomUtils {

	private static final String richName = "1富,2富,3富,4富,5富,6富,7富,8富,9富,10富,知府,巡抚,总督,提督,少傅,太傅,贝勒,丞相,藩王,国公,郡王,亲王,皇子,太子,皇帝,大帝";
	private static final String richPoint = "40000,140000,360000,600000,1200000,3000000,6000000,9000000,14000000,20000000,40000000,100000000,160000000,200000000,300000000,440000000,520000000,680500000,900000000,1040000000,1200000000,1400000000,1640000000,1900000000,2400000000,5000000000";
	private static final String hostAllScroeStr = "0,50000,240000,480000,800000,1600000,3200000,5600000,8800000,12800000,20000000,25000000,35000000,48000000,80000000,128000000,192000000,288000000,400000000,538000000,656000000,810000000,960000000,1120000000,1280000000,1440000000,1600000000,1760000000,2000000000,2400000000,2800000000";
	/**
	 * Indexed by the numeric code given to getCaitiaoDesc; entry 0 also serves as the fallback.
	 */
	private static final String[] caitiaos = { "酷太精彩了", "好漂亮", "大家鼓掌", "很棒", "很强、真的很强", "好听，再来一个", "好看、真的很好看", "赞赞赞", "同意、我同意",
			"支持、支持......", "我来了、我来了", "休息了、聊天了", "拜拜、拜拜", "欢迎、欢迎" };

	public static String getCaitiaoDesc(String code) {
		String s = "";
		try {
			// A non-numeric or null code, or an index outside the array (negative or 14 and up),
			// lands in the catch, so the first entry is returned instead of an error.
			int index = Integer.parseInt(code);
			s = caitiaos[index];
		} catch (Exception e) {
			s = caitiaos[0];
		}
		return s;
	}

	
	public static long getUnsignedIntt(int data) {
		// Widens without sign extension, e.g. -1 becomes 4294967295.
		return data & 0xFFFFFFFFL;
	}

	public static long isCoolFlag(int _userflag) {
		// The int literal sign-extends when promoted to long, but the operand is already below
		// 2^32, so the result is either 0 or 2147483648 when the top bit is set.
		return (getUnsignedIntt(_userflag) & 0x80000000);
	}

	public static int isShouFlag(int _userflag) {
		return (_userflag & 0x020);
	}

	public static int isGuanFlag(int _userflag) {
		// Nonzero when either bit is set; the possible results are 0, 4, 64 and 68.
		return (_userflag & 0x00000004) | (_userflag & 0x00000040);
	}

	public static int isHideMan(int _userflag) {
		// Dividing by the bit value turns the mask into 0 or 1.
		return (_userflag & 0x00000080) / 128;
	}

	public static int isSoundOpen(int _userExflag) {
		return (_userExflag & 0x00008000) / (32768);
	}

	public static int getUserOpenSoundExflag(int _userExflag) {
		return (0x00008000 | _userExflag);
	}

	public static int getUserCloseSoundExflag(int _userExflag) {
		return (~0x00008000 & _userExflag);
	}
	

	public static int getHostLevel(String _userflag) {
		int nLevel = 0;
		try {
			int _userFlag = Integer.valueOf(_userflag);
			// Bits 24 to 28 shifted down give a level of 0 to 31; unparsable text leaves the level
			// at 0.
			nLevel = (_userFlag & 0x1F000000) / (16777216);
		} catch (Exception e) {

		}

		return nLevel;
	}

	public static boolean isHost(int _userflag) {
		boolean bo = false;
		if ((0x1F000000 & _userflag) > 0) {
			bo = true;
		}
		return bo;
	}

	public static String getRichName(int level) {
		int i = level - 1;
		String s = "";
		// Level 1 maps to the first name, and any level below 1 gives an empty string.
		if (i < 0) {
			s = "";
		} else {
			if (i > 26) {
				i = 26;
			}
			String[] arr = richName.split(",");
			if (arr.length > 26) {
				s = "1富";
			} else {
				s = arr[i];
			}

		}
		return s;
	}

	public static String getHostNeedScore(int level) {
		String s = "";

		// Entry n-1 of the 31 thresholds is the score for level n, so level 1 needs "0" and level
		// 2 needs "50000"; levels above 31 use the last entry.
		if (level < 1) {
			s = "0";
		} else {
			if (level > 31) {
				level = 31;
			}

			String[] arr = hostAllScroeStr.split(",");
			if (arr.length > 31) {
				s = arr[0];
			} else {
				s = arr[level - 1];
			}

		}
		return s;
	}

	public static int getRichLevel(long p) {
		// The score is scaled by 10 before comparing. The result is the index of the first
		// threshold still above it, e.g. p=3999 gives 39990 and level 0, while p=4000 reaches
		// 40000 and level 1. A score at or past every threshold gets 26.
		long point = p * 10;
		String[] arr = richPoint.split(",");
		try {
			for (int i = 0; i < arr.length; i++) {
				long threshold = Long.valueOf(arr[i]);
				if (point < threshold) {
					return i;
				} else {
					if (i == arr.length - 1) {
						return i + 1;
					}
				}
			}
		} catch (Exception e) {

		}
		return 0;

	}

	public static int getVipLevelByFlag(int userFlag) {
		int vipRank = -1;
		// Tiers are tested from highest to lowest, so a flag carrying several tiers reports the
		// highest; -1 means no tier matched.
		if (UserAuth.IsVip5User(userFlag)) {
			vipRank = 4;
		} else if (UserAuth.IsVip4User(userFlag)) {
			vipRank = 3;
		} else if (UserAuth.IsVip3User(userFlag)) {
			vipRank = 2;
		} else if (UserAuth.IsVip2User(userFlag)) {
			vipRank = 1;
		} else if (UserAuth.IsVipUser(userFlag)) {
			vipRank = 0;
		}
		return vipRank;
	}

	/**
	 * 获取星级在其颜色档位内对应的星数
	 */
	public static int getStarLevelDesForImg(int level) {
		// Bands are 1-5, 6-10, 11-20, 21-30 and above 30, so level 14 gives 4 stars and level 35
		// gives 5; levels of 0 or below are returned unchanged.
		int result = 1;

		if (level <= 5) {
			result = level;
		} else if (level <= 10) {
			result = level - 5;
		} else if (level <= 20) {
			result = level - 10;
		} else if (level <= 30) {
			result = level - 20;
		} else {
			result = level - 30;
		}
		return result;
	}

	/**
	 * 根据星级判断对应的颜色类型（1：红星；2：绿星；3：蓝星；4：紫星；5：黄星）
	 */
	public static int changeStarLevelForImg(int level) {
		int result = 1;

		if (level <= 5) {
			result = 1;
		} else if (level <= 10) {
			result = 2;
		} else if (level <= 20) {
			result = 3;
		} else if (level <= 30) {
			result = 4;
		} else {
			result = 5;
		}
		return result;
	}

	public static int getHostLevel(int m_nUserFlag) {
		return (m_nUserFlag & 0x1F000000) / (16777216);
	}

	public static int getParterHostLevel(int m_nUserFlag) {
		int nLevel = 0;
		// Bits are checked from the highest rank down, so the first set bit decides the result; 0
		// when none is set.
		if ((m_nUserFlag & 0x20000000) > 0) {
			nLevel = 6;
		} else if ((m_nUserFlag & 0x00040000) > 0) {
			nLevel = 5;
		} else if ((m_nUserFlag & 0x00020000) > 0) {
			nLevel = 4;
		} else if ((m_nUserFlag & 0x00010000) > 0) {
			nLevel = 3;
		} else if ((m_nUserFlag & 0x00008000) > 0) {
			nLevel = 2;
		} else if ((m_nUserFlag & 0x00004000) > 0) {
			nLevel = 1;
		}
		return nLevel;
	}

	/**
	 * 按用户id每三位一级拆分出头像目录路径
	 */
	public static String getAvartarPathByUserid(String userId) {
		StringBuffer result = new StringBuffer();
		// The id is split into 3-digit folders, counted from the end, with any leftover digits
		// forming the first folder. The last group is left out of the path. For example, "1234567"
		// gives "/1/234/", "123456" gives "/123/", and ids of 3 or fewer characters give "/". A
		// null id throws.
		int _length = userId.length();
		int _beg_length = _length % 3;
		int folderNum = _length / 3;
		folderNum = folderNum - (_beg_length == 0 ? 1 : 0);
		if (folderNum == 0) {
			return "/";
		}

		int first_folder = _beg_length == 0 ? 3 : _beg_length;
		for (int i = 0; i < folderNum; i++) {
			if (i == 0) {
				result.append("/");
				result.append(userId.substring(0, first_folder));
			} else {
				int _sub_beg = (i - 1) * 3 + first_folder;
				int _sub_end = (i) * 3 + first_folder;
				result.append("/");
				result.append(userId.substring(_sub_beg, _sub_end));
			}
		}
		result.append("/");

		return result.toString();
	}

	public static String getIpAddrStr(int m_nIpAddr) {
		int[] nIp = new int[4];
		// The lowest byte becomes the first octet, so 0x0100007F renders as 127.0.0.1.
		nIp[0] = m_nIpAddr & 0x000000FF;
		nIp[1] = (m_nIpAddr >> 8) & 0x000000FF;
		nIp[2] = (m_nIpAddr >> 16) & 0x000000FF;
		nIp[3] = (m_nIpAddr >> 24) & 0x000000FF;
		String szIpAddr = new String();
		szIpAddr = nIp[0] + "." + nIp[1] + "." + nIp[2] + "." + nIp[3];
		return szIpAddr;
	}

	public static Date parseDate(String dateStr, String pattern) {
		Date date = null;
		// A null or empty input, or text that does not match the pattern, gives null. A new
		// formatter is built on each call.
		if (dateStr != null && !dateStr.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				date = sdf.parse(dateStr);
			} catch (Exception e) {

			}
		}
		return date;
	}

	public static boolean isRoomGift(int stagerId) {
		// Matches only the first three entries of Constants.ROOM_GIFT_IDS.
		return (stagerId == Constants.ROOM_GIFT_IDS[0]
				|| stagerId == Constants.ROOM_GIFT_IDS[1] || stagerId == Constants.ROOM_GIFT_IDS[2]);
	}

	/**
	 * 根据主播周星、月星标志获取对应的星级列表
	 */
	public static List<HostStarInfo> getHostWeekAndMonthStar(int weekFlag,
			int monthflag) {
		List<HostStarInfo> result = new ArrayList<HostStarInfo>();
		for (HostStarInfo starEnum : Utility.hostStarInfoList) {
			// Kind 1 entries are tested against the week flags and kind 2 against the month flags.
			// Output keeps the order of Utility.hostStarInfoList, and a match needs a positive AND
			// result.
			if (starEnum.getKind() == 1 && (starEnum.getFlag() & weekFlag) > 0) {
				result.add(starEnum);
			}
			if (starEnum.getKind() == 2 && (starEnum.getFlag() & monthflag) > 0) {
				result.add(starEnum);
			}
		}
		return result;
	}
	
	/**
	 * 根据主播周星标志获取周星列表
	 */
	public static List<HostStarInfo> getHostWeekStar(int weekFlag,
			int monthflag) {
		List<HostStarInfo> result = new ArrayList<HostStarInfo>();
		for (HostStarInfo starEnum : Utility.hostStarInfoList) {
			if (starEnum.getKind() == 1 && (starEnum.getFlag() & weekFlag) > 0) {
				result.add(starEnum);
			}
		}
		return result;
	}
	/**
	 * 根据主播月星标志获取月星列表
	 */
	public static List<HostStarInfo> getHostMonthStar(int weekFlag,
			int monthflag){
		List<HostStarInfo> result = new ArrayList<HostStarInfo>();
		for (HostStarInfo starEnum : Utility.hostStarInfoList) {
			if (starEnum.getKind() == 2 && (starEnum.getFlag() & monthflag) > 0) {
				result.add(starEnum);
			}
		}
		return result;
	}

	/**
	 * 获取活动列表
	 */
	public static List<ActiveEvent> getActiveEvent(int m_nReserveFlag) {
		List<ActiveEvent> result = new ArrayList<ActiveEvent>();
		if (m_nReserveFlag != 0) {
			for (int i = 0; i < 32; i++) {
				// Bit i maps to activity key i+1, so a flag of 5 looks up keys 1 and 3. Keys
				// absent from the map, or a null map, are skipped.
				int itemValue = (1 << i);
				if ((itemValue & m_nReserveFlag) != 0) {
					int key=i+1;
					if ((Utility.allActiveMap == null)|| (Utility.allActiveMap.get(key) == null)) {
						continue;
					}
						
					result.add(Utility.allActiveMap.get(key));
				}
			}
		}

		return result;
	}

	public static boolean isRobot(int _userType) {
		boolean bo = false;

		// True if either bit 0x08 or bit 0x20 is set.
		if ((_userType & 0x0008) > 0 || (_userType & 0x0020) > 0) {
			bo = true;
		}
		return bo;
	}
	
	public static boolean isFromMobile(int _userExflag){
		boolean bo = false;

		// True if any of bits 12 to 14 is nonzero.
		if ((_userExflag & 0x00007000) >> 12 > 0 ) {
			bo = true;
		}
		return bo;
	}
	
	public static Gift getGiftById(int giftId){
		Gift gift = new Gift();
		// Needs Utility.giftMap to be non-null. A hit returns the object held in the map; a miss
		// returns a new Gift whose image, name and unit are empty strings.
		if(Utility.giftMap.get(giftId)!=null){
			gift = Utility.giftMap.get(giftId);
		} else {
			gift.setImageurl("");
			gift.setStagename("");
			gift.setUnit("");
		}
		return gift;
	}
	
	public static PackageBo getPackageBoById(int packageId){
		PackageBo bo = new PackageBo();
		// A null map or an unknown id gives a freshly constructed PackageBo.
		if((null != Utility.packageBoMap) && Utility.packageBoMap.get(packageId)!=null){
			bo = Utility.packageBoMap.get(packageId);
		}
		return bo;
	}
	
	/**
	 * 解析ip:port列表字符串为TsIpAndPort列表
	 */
	public static List<TsIpAndPort> getIpAndPortList(String listStr,int ipType,int portD,int portCnc){
		List<TsIpAndPort> ipPortList=new ArrayList<TsIpAndPort>();
		List<TsIpAndPort> ipPortListCnc=new ArrayList<TsIpAndPort>();
		List<TsIpAndPort> ipPortListResult=new ArrayList<TsIpAndPort>();
		// The expected input is two ';'-separated groups of comma-separated "ip[:port]" items.
		// Only the first two groups are read, and fewer than two gives an empty list. A
		// non-numeric port throws NumberFormatException.
		String [] ipPorts=listStr.split(";");
		if(null!=ipPorts&&ipPorts.length>=2){
			for (int i = 0; i < 2; i++) {
				String [] tempip=ipPorts[i].split(",");
			
				for (int j = 0; j < tempip.length; j++) {
					String[] ip_port_detail = tempip[j].split(":");
					if (null != ip_port_detail&&ip_port_detail.length > 0) {
						TsIpAndPort port = new TsIpAndPort();
						port.setIpaddress(ip_port_detail[0]);
						if(ip_port_detail.length > 1){
							port.setPort(Integer.parseInt(ip_port_detail[1]));}
						else{
							// An item without a port takes portD in group 0 and portCnc in group
							// 1.
							if(i==0){
								port.setPort(portD);
							}else{
								port.setPort(portCnc);
							}
						}
						if(i==0){
							ipPortList.add(port);
						}else{
							ipPortListCnc.add(port);
						}
					}
				}
			}
		}
		// 0电信，1联通
		if(ipType==1){
			ipPortListResult.addAll(ipPortListCnc);
			ipPortListResult.addAll(ipPortList);
		}else{
			ipPortListResult.addAll(ipPortList);
			ipPortListResult.addAll(ipPortListCnc);
			
		}
		
		return ipPortListResult;
	}
	
	private static final String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
	private static final String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
	private static final String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
	private static final String regEx_space = "\\s*|\t|\r|\n";// 定义空格回车换行符

	/**
	 * @param htmlStr
	 *            HTML
	 * @return 删除Html标签后的文本
	 */
	public static String delHTMLTag(String htmlStr) {
		// 过滤script标签
		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		// Script and style blocks are removed with their contents before the generic tag pass.
		// Otherwise only their tags would go and their bodies would remain as text.
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll("");

		// 过滤style标签
		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll("");

		// 过滤html标签
		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll("");

		return htmlStr.trim(); // 返回文本字符串

	}
}
