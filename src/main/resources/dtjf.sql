-- dtjf 用户下: SSO 流水号序列与登录请求日志表
create sequence dtjf.seq_qbmh_sso start with 1 increment by 1;

create table dtjf.TD_QBMH_SSO_LOGIN_REQUEST (
	serialNo varchar2(32),
	user_name varchar2(64),
	input_date varchar2(8),
	input_time varchar2(6),
	system_name varchar2(64),
	ip varchar2(255),
	remark1 varchar2(255),
	remark2 varchar2(255)
);
