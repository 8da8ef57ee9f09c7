/*
 * Works against an Oracle database for SSO logins: it builds serial numbers, checks whether a
 * serial number and system name pair was already recorded, and logs new requests with the client
 * IP. Each method opens its own connection through getConn, which reads the address, account and
 * password from Config and returns null when connecting fails. getInstance returns a new,
 * stateless object on every call.
 */
package com.meltano.qbmh.security;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class SsoLoginDAO {

	private SsoLoginDAO() {

	}

	public static SsoLoginDAO getInstance() {
		return new SsoLoginDAO();
	}

	private Connection getConn() {
		//数据库连接
		Connection conn = null;
		//获取数据库IP地址
		String ip_sid =  Config.getString("ip_sid");
		//获取数据库账号
		String userName =  Config.getString("userName");
		//获取数据库密码
		String password =  Config.getString("password");
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			//获取数据库链接
			conn = DriverManager.getConnection("jdbc:oracle:thin:@" + ip_sid,
					userName, password);
		} catch (Exception e) {
			System.out.println("SSO 登录得到数据源失败...");
			e.printStackTrace();
		}
		return conn;
	}
	// 得到流水号
	public String getSerailNo() {
		Connection conn = getConn();
		try {
			// The serial number is the database time as 14 digits followed by the next sequence
			// value, so sequence value 57 gives those 14 digits plus "57", 16 characters in all.
			PreparedStatement ps = conn
					.prepareStatement(
							"select to_char(sysdate,'yyyymmddhh24miss') || dtjf.seq_qbmh_sso.nextval serialNo from dual");
			ResultSet rs = ps.executeQuery();
			String serialNo = "";
			while (rs.next()) {
				serialNo = rs.getString("serialNo");
			}
			rs.close();
			ps.close();
			return serialNo;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the query fails; if the query succeeds but returns no row, the empty
		// serialNo is returned instead.
		return "";

	}

	/**
	 * Returns true only when no logged request has this serial number and system name, which lets
	 * a caller reject a repeated request.
	 */
	public boolean isRequestValid(String serialNo, String system_name)
			throws Exception {
		try (Connection conn = getConn();
				PreparedStatement ps = conn
					.prepareStatement(
							"select count(*) count from dtjf.TD_QBMH_SSO_LOGIN_REQUEST where serialNo=? and system_name=?")) {
			ps.setString(1, serialNo);
			ps.setString(2, system_name);
			ResultSet rs = ps.executeQuery();
			int count = 0;
			while (rs.next()) {
				count = rs.getInt("count");
			}
			rs.close();
			ps.close();
			// 不存在这个流水号---此次请求未发生过
			if (count == 0) {
				conn.close();
				return true;
			}
			conn.close();
			return false;
		}
	}

	/**
	 * 插入到请求日志表
	 */
	public void insertRequest(String serialNo, String user_name,
			String system_name, HttpServletRequest request) throws Exception {
		
		// The date and time columns come from the database clock, not the web server, and both
		// remark columns are stored empty.
		String sql = "insert into dtjf.TD_QBMH_SSO_LOGIN_REQUEST(serialNo,user_name,input_date,input_time,system_name,ip,remark1,remark2) "
				+ " values(?,?,to_char(sysdate,'yyyymmdd'),to_char(sysdate,'hh24miss'),?,?,?,?)";
		try (Connection conn = getConn();
				PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, serialNo);
			ps.setString(2, user_name);
			ps.setString(3, system_name);
			ps.setString(4, getIpAddr(request));
			ps.setString(5, "");
			ps.setString(6, "");
			ps.execute();
			ps.close();
			conn.commit();
			conn.close();
		}
	}
	
	/** 
     * 获取客户端**真实IP地址** 
     */   
    private String getIpAddr(HttpServletRequest request) {   
        // Tries X-Forwarded-For, then Proxy-Client-IP, then WL-Proxy-Client-IP, and falls back to
        // the socket address. A header counts as absent when it is null, empty or "unknown". A
        // forwarded chain such as "a, b" is returned whole.
        String ip = request.getHeader("X-Forwarded-For") == null ? request.getHeader("x-forwarded-for") : request.getHeader("X-Forwarded-For");   
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
            ip = request.getHeader("Proxy-Client-IP");   
        }   
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
            ip = request.getHeader("WL-Proxy-Client-IP");   
        }   
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
            ip = request.getRemoteAddr();   
        }   
        return ip;   
    } 

	public static void main(String[] args) {
		System.out.println(SsoLoginDAO.getInstance().getSerailNo());
	}
}
