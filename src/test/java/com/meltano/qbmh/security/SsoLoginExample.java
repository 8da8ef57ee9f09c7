/*
 * Acts as a portal login from the command line, taking the user name, system name and client IP.
 * It prints the new serial with its validity before and after insertRequest records it.
 */
package com.meltano.qbmh.security;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

/**
 * 示例: 扮演门户登录页. 参数: 用户名 系统名 客户端IP
 */
public class SsoLoginExample {
	public static void main(String[] args) throws Exception {
		// Fewer than three arguments throws ArrayIndexOutOfBoundsException here.
		String ip = args[2];
		// 请求头 X-Forwarded-For 为客户端IP
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
				HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, a) -> "getHeader".equals(method.getName()) && "X-Forwarded-For".equals(a[0]) ? ip : null);
		SsoLoginDAO dao = SsoLoginDAO.getInstance();
		String serialNo = dao.getSerailNo();
		System.out.println(serialNo + " " + dao.isRequestValid(serialNo, args[1]));
		dao.insertRequest(serialNo, args[0], args[1], request);
		System.out.println(serialNo + " " + dao.isRequestValid(serialNo, args[1]));
	}
}
