package com.obberix;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 开发者使用本类开发特定目标定位相关功能时需要的API
 * 
 */
public class HiADTargeting {

	/**
	 * 本枚举定义了用户性别的取值范围
	 * 
	 */
	public enum Gender {

		/**
		 * 用户性别未知 - 默认值
		 */
		UNKNOWN,
		/**
		 * 用户是男性
		 */
		MALE,
		/**
		 * 用户是女性
		 */
		FEMALE
	}

	/**
	 * All fields are static, so values are shared process-wide until resetData.
	 */
	private static Gender gender;

	private static GregorianCalendar birthDate;

	private static String postalCode;

	private static Set<String> keywordSet;

	private static String keywords;

	private static HashMap<String, String> parameterMap;

	static {
		// Ensures gender starts as UNKNOWN rather than null.
		resetData();
	}

	/**
	 * 将保存的数据恢复到初始状态
	 */
	public static void resetData() {
		gender = Gender.UNKNOWN;
		birthDate = null;
		postalCode = null;
		keywords = null;
		keywordSet = null;
		parameterMap = null;
	}

	/**
	 * 获取参数map
	 * 
	 * @return map
	 */
	public static HashMap<String, String> getParameterMap() {
		// Returns the stored map itself, which may be null.
		return parameterMap;
	}

	/**
	 * 设置参数map
	 * 
	 * @param map
	 *            参数map
	 */
	public static void setParameterMap(HashMap<String, String> map) {
		parameterMap = map;
	}

	/**
	 * 获取用户的性别
	 * 
	 * @return 用户的性别
	 */
	public static Gender getGender() {
		return gender;
	}

	/**
	 * 设置用户的性别
	 * 
	 * @param g
	 *            性别
	 */
	public static void setGender(Gender g) {
		// Null maps to UNKNOWN, so getGender never returns null.
		HiADTargeting.gender = (g == null) ? Gender.UNKNOWN : g;
	}

	/**
	 * 获取用户的年龄 如果用户年龄未知的话，返回-1
	 * 
	 * @return 用户年龄
	 */
	public static int getAge() {
		// Compares calendar years only: a birth year 30 below the current year gives 30 all year,
		// whatever the birthday.
		return (birthDate != null ? (Calendar.getInstance().get(
				Calendar.YEAR) - birthDate.get(Calendar.YEAR)) : -1);
	}

	/**
	 * 获取用户的生日
	 * 
	 * @return 用户生日
	 */
	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	/**
	 * 设置用户的生日
	 * 
	 * @param cal
	 *            生日
	 */
	public static void setBirthDate(GregorianCalendar cal) {
		HiADTargeting.birthDate = cal;
	}

	/**
	 * 设置用户的年龄
	 * 
	 * @param age
	 *            用户的年龄
	 */
	public static void setAge(int age) {
		// Stores January 1 of (current year - age), so getAge returns the same age for the rest of
		// this year. A negative age gives a future year.
		birthDate = new GregorianCalendar(Calendar.getInstance().get(
				Calendar.YEAR)
				- age, Calendar.JANUARY, 1);
	}

	/**
	 * 获取用户的邮编
	 * 
	 * @return 用户的邮编
	 */
	public static String getPostalCode() {
		return postalCode;
	}

	/**
	 * 设置用户的邮编
	 * 
	 * @param postalCode
	 *            用户的邮编
	 */
	public static void setPostalCode(String postalCode) {
		HiADTargeting.postalCode = postalCode;
	}

	/**
	 * 获取用户定义的关键词的集合
	 * 
	 * @return 用户关键词的集合
	 */
	public static Set<String> getKeywordSet() {
		return keywordSet;
	}

	/**
	 * 获取关键词字符串
	 * 
	 * @return 关键词
	 */
	public static String getKeywords() {
		return keywords;
	}

	/**
	 * 通过集合方式设置关键词
	 * 
	 * @param keywordSet
	 *            关键词集合
	 */
	public static void setKeywordSet(Set<String> keywordSet) {
		// The set is kept by reference, and it is independent of the keywords string.
		HiADTargeting.keywordSet = keywordSet;
	}

	/**
	 * 通过字符串形式设置关键词
	 * 
	 * @param keywords
	 *            关键词
	 */
	public static void setKeywords(String keywords) {
		HiADTargeting.keywords = keywords;
	}

	/**
	 * 增加单个关键词
	 * 
	 * @param keyword
	 *            要添加的关键词
	 */
	public static void addKeyword(String keyword) {
		// Creates the set lazily after a reset or a null set. Duplicates are kept once.
		if (keywordSet == null) {
			keywordSet = new HashSet<String>();
		}
		keywordSet.add(keyword);
	}
}
