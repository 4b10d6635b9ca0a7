-- WOTV/iQIYI gift addresses, flow query (/login /saveReceiveAd ... /queryUsedFlow)
INSERT INTO WOTV_ADMIN_USER (USERNAME, PASSWORD, STATUS) VALUES ('admin', 'admin123', '0');
INSERT INTO WOTV_ADMIN_USER (USERNAME, PASSWORD, STATUS) VALUES ('banned', 'banned123', '1');
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('wotv', '9001', 'wotv1234', '0');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS) VALUES ('13050000001', 'wotv', '9001', 0);
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS) VALUES ('13050000002', 'wotv', '9001', 0);
INSERT INTO CHANNEL (ID, PASSWORD) VALUES ('flowch', 'flowpwd1');
INSERT INTO IP_LIMIT_CONF (BUSITYPE, CHANNEL, CPID, SPID, IP) VALUES ('1', 'flowch', '*', '*', '127.0.0.1|0:0:0:0:0:0:0:1');
INSERT INTO LIMIT_QRY_CONF (CHANNEL, INTERFACENAME, HOURLIMIT, DAYLIMIT, MONTHLIMIT, YEARLIMIT, TOTALLIMIT)
  VALUES ('flowch', 'queryUsedFlow', 100, 1000, 10000, 100000, 1000000);
-- channel flowch16: the row of another interface comes first; /queryUsedFlow keeps to its own hour limit 2
INSERT INTO CHANNEL (ID, PASSWORD) VALUES ('flowch16', 'flowpwd1');
INSERT INTO IP_LIMIT_CONF (BUSITYPE, CHANNEL, CPID, SPID, IP) VALUES ('1', 'flowch16', '*', '*', '127.0.0.1|0:0:0:0:0:0:0:1');
INSERT INTO LIMIT_QRY_CONF (CHANNEL, INTERFACENAME, HOURLIMIT) VALUES ('flowch16', 'otherIntf', 1);
INSERT INTO LIMIT_QRY_CONF (CHANNEL, INTERFACENAME, HOURLIMIT) VALUES ('flowch16', 'queryUsedFlow', 2);
INSERT INTO FLOW_USED (USERID, CPID, SPID, USEDATE, USEDFLOW) VALUES ('13050000001', 'wotv', '9001', '20240101', 100);
INSERT INTO FLOW_USED (USERID, CPID, SPID, USEDATE, USEDFLOW) VALUES ('13050000001', 'wotv', '9001', '20240110', 200);
INSERT INTO FLOW_USED (USERID, CPID, SPID, USEDATE, USEDFLOW) VALUES ('13050000001', 'wotv', '9001', '20240120', 300);
INSERT INTO FLOW_USED (USERID, CPID, SPID, USEDATE, USEDFLOW) VALUES ('13050000001', 'wotv', '9001', '20240201', 999);
-- Youku, iQiyi raffle and Bilibili red-packet jobs (/joinYouku20Vip /youkuHX /joinAiqy20Raffle* /joinBlbl15RedEle ...)
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('youtu', '1167', 'youk1167', '0');
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('youtu', '1168', 'youk1168', '0');
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('aiqy', '1018', 'aiqy1018', '0');
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('bilibl', '1015', 'blbl1015', '0');
INSERT INTO ACTIVITY_CONFIG (ACTIVETYPE, CPID, SPID, STATUS, BEGINTIME, ENDTIME) VALUES ('27', 'youtu', '1167', '0', '20200101000000', '20991231235959');
INSERT INTO ACTIVITY_CONFIG (ACTIVETYPE, CPID, SPID, STATUS, BEGINTIME, ENDTIME) VALUES ('40', 'aiqy', '1018', '0', '20200101000000', '20991231235959');
INSERT INTO ACTIVITY_CONFIG (ACTIVETYPE, CPID, SPID, STATUS, BEGINTIME, ENDTIME) VALUES ('60', 'bilibl', '1015', '0', '20200101000000', '20991231235959');
INSERT INTO RAFFLE_CONFIG (ACTIVITYID, ACTIVITYNAME, LIMITIP, LIMITCOUNT, ACTIVETYPE, REDISKEY, ACTIVEENDTIME)
  VALUES ('aiqy20', '爱奇艺抽奖', NULL, 124, '40', 'aiqy20', '20991231235959');
INSERT INTO RAFFLE_CONFIG (ACTIVITYID, ACTIVITYNAME, LIMITIP, LIMITCOUNT, ACTIVETYPE, REDISKEY, ACTIVEENDTIME)
  VALUES ('3', '爱奇艺八月抽奖', NULL, 100, '50', 'aiqyaug', '20991231235959');
INSERT INTO RAFFLE_CONFIG (ACTIVITYID, ACTIVITYNAME, LIMITIP, LIMITCOUNT, ACTIVETYPE, REDISKEY, ACTIVEENDTIME)
  VALUES ('blbl15', 'B站红包立减', NULL, 100, '60', 'blbl15', '20991231235959');
INSERT INTO RAFFLE_GIFT (ID, PRIZE, COUNT) VALUES (1, '月卡', 60);
INSERT INTO RAFFLE_GIFT (ID, PRIZE, COUNT) VALUES (2, '杯子', 40);
INSERT INTO RED_CONFIG (ID, AMOUNT, COUNT) VALUES (1, '5', 50);
INSERT INTO RED_CONFIG (ID, AMOUNT, COUNT) VALUES (2, '10', 50);
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040000001', 'youtu', '1167', 0, '011');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040000021', 'aiqy', '1018', 0, '011');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040000022', 'aiqy', '1018', 0, '011');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040000031', 'aiqy', '1018', 0, '011');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040000032', 'aiqy', '1018', 0, '011');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040000041', 'bilibl', '1015', 0, '011');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040000042', 'bilibl', '1015', 0, '011');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE) VALUES ('13040001701', 'bilibl', '1015', 0, '011');
INSERT INTO YOUKU_HX (USERID, CPID, SPID, ORDERID, VIPSTATUS) VALUES ('13040000011', 'youtu', '1168', 'YKHX0001', '1');
-- VIP grant jobs (/joinActivity /asyncActivity /queryActivity /queryVipByChannel): one activity per route, users 1302000xxxx
INSERT INTO DICTIONARY (DKEY, DVALUE) VALUES ('videovipUrl', 'http://127.0.0.1:18090/vippool'), ('mqReciveUrl', 'http://127.0.0.1:18090/mq'),
  ('mqSendSmsVip', '601');
INSERT INTO ACTIVITY_CONFIG (ACTIVETYPE, CPID, SPID, STATUS, BEGINTIME, ENDTIME) VALUES
  ('601', 'bilibl', '9601', '0', '20200101000000', '20991231235959'), ('602', 'tencent', '9602', '0', '20200101000000', '20991231235959'),
  ('603', 'cctv', '9603', '0', '20200101000000', '20991231235959'), ('604', 'aiqy', '9604', '0', '20200101000000', '20991231235959'),
  ('605', 'leshilt', '9605', '0', '20200101000000', '20991231235959'), ('606', 'mangtv16', '9606', '0', '20200101000000', '20991231235959'),
  ('607', 'youtu', '1167', '0', '20200101000000', '20991231235959'), ('608', 'pptv', '9608', '0', '20200101000000', '20991231235959'),
  ('609', 'huashuapp', '9609', '0', '20200101000000', '20991231235959'), ('610', 'fengx', '9610', '0', '20200101000000', '20991231235959'),
  ('611', 'sohutv', '9611', '0', '20200101000000', '20991231235959'), ('612', 'xueguoxue', '9612', '0', '20200101000000', '20991231235959'),
  ('613', 'keep', '9613', '0', '20200101000000', '20991231235959'), ('619', 'bilibl', '9601', '0', '20200101000000', '20201231235959');
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) SELECT CPID, SPID, 'vip6pwd1', '0' FROM ACTIVITY_CONFIG
  WHERE ACTIVETYPE IN ('601', '602', '603', '604', '605', '606', '608', '609', '610', '611', '612', '613');
-- vipid/vippwd set: the VIP pool (keep's "async" account is answered later); empty: the partner's own API or a fixed pool
-- account, the pool named in VIPPOOL
INSERT INTO ACTIVITY_VIP_CONFIG (ACTIVETYPE, CPID, SPID, VIPID, VIPPWD, VIPPOOL) SELECT ACTIVETYPE, CPID, SPID,
  CASE ACTIVETYPE WHEN '601' THEN 'vip601' WHEN '613' THEN 'async613' END, CASE WHEN ACTIVETYPE IN ('601', '613') THEN 'pwd6' END,
  CPID || '_vip_31'
  FROM ACTIVITY_CONFIG WHERE ACTIVETYPE BETWEEN '601' AND '613' AND LENGTH(ACTIVETYPE) = 3;
-- sample users: 130200000NN claims activity 6NN; 13020000014 (keep) for a failed async result; 2x for the rules; 30 has a VIP
INSERT INTO ACTIVITY (USERID, CPID, SPID, ACTIVETYPE, PROVINCE, ORDERSTATUS, ORDERTIME, VIPSTATUS, VIPTIME)
  SELECT '130200000' || SUBSTR(ACTIVETYPE, 2), CPID, SPID, ACTIVETYPE, '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL
  FROM ACTIVITY_CONFIG WHERE ACTIVETYPE BETWEEN '601' AND '613' AND LENGTH(ACTIVETYPE) = 3;
INSERT INTO ACTIVITY (USERID, CPID, SPID, ACTIVETYPE, PROVINCE, ORDERSTATUS, ORDERTIME, VIPSTATUS, VIPTIME) VALUES
  ('13020000014', 'keep', '9613', '613', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020000021', 'tencent', '9602', '602', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020000022', 'bilibl', '9601', '601', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020000023', 'bilibl', '9601', '601', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020000024', 'bilibl', '9601', '601', '099', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020000027', 'bilibl', '9601', '601', '011', '0', '20240101000000', '0', to_char(add_months(sysdate, -1), 'yyyymmddhh24miss')),
  ('13020000030', 'bilibl', '9601', '601', '011', '0', '20240101000000', '0', '20240101000000');
INSERT INTO USER_MSG (USERID, CPID, SPID, ACTIVEID, MSG1, MSG2, MSG3) VALUES ('13020000030', 'bilibl', '9601', '601', 'qq10001', '1', '腾讯视频VIP');
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE, ORDERTIME)
  SELECT USERID, CPID, SPID, 0, PROVINCE, ORDERTIME FROM ACTIVITY WHERE USERID LIKE '1302000%';
-- rules: group blacklist (spid 9602 is in config.joinActivity.spid.blacklist), white list (type 1 refused, other types skip the
-- gift), province control, pre-order, re-claim allowed in a later month for spid 9601 orders without channels
INSERT INTO ACTIVE_TIME (ACTIVETYPE, BEGINTIME, ENDTIME) VALUES ('begintime', '20200101000000', '20991231235959');
INSERT INTO GROUP_BLACKLIST (USERID, SPID, BLACKMONTH) VALUES ('13020000021', '9602', to_char(sysdate, 'yyyymm'));
INSERT INTO VIP_WHITE (USERTYPE, USERVAL, CPID, SPID, TYPE) VALUES ('0', '13020000022', 'bilibl', '9601', '1'),
  ('0', '13020000023', 'bilibl', '9601', '0');
INSERT INTO GIVE_VIP_PROVINCE_CONTROL (CPID, SPID, PROVINCE, ACTIVITYTYPE) VALUES ('bilibl', '9601', '099', '601');
INSERT INTO PRE_ORDER (USERID, CPID, SPID) VALUES ('13020000025', 'bilibl', '9601');
INSERT INTO VIP_JOIN_SPID (SPID, CHANNEL, HASSUBCHANNEL, STARTTIME, ENDTIME) VALUES ('9601', '*', '1', NULL, NULL);
-- 13020002901 re-claims 601 on an order with a primary channel but no secondary one, while 9601 has special channels
INSERT INTO DICTIONARY (DKEY, DVALUE) VALUES ('contractspids', '9601'), ('specialchannels_9601', 'sp29');
INSERT INTO ACTIVITY (USERID, CPID, SPID, ACTIVETYPE, PROVINCE, ORDERSTATUS, ORDERTIME, VIPSTATUS, VIPTIME) VALUES ('13020002901', 'bilibl',
  '9601', '601', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '0', to_char(add_months(sysdate, -1), 'yyyymmddhh24miss'));
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE, ORDERCHANNEL, ORDERTIME)
  VALUES ('13020002901', 'bilibl', '9601', 0, '011', 'web29', to_char(sysdate, 'yyyymmddhh24miss'));
-- /asyncActivity caller IPs; /queryVipByChannel channel and a VIP log row
INSERT INTO RAFFLE_CONFIG (ACTIVITYID, ACTIVITYNAME, LIMITIP) VALUES ('6', '会员赠送异步处理', '127.0.0.1,0:0:0:0:0:0:0:1');
INSERT INTO CHANNEL (ID, PASSWORD) VALUES ('vip6ch', 'vip6chpw');
INSERT INTO VIP_LOG (USERID, USERTYPE, USERVAL, ACTIVITYTYPE, ORDERID, RESULTCODE, ERRORINFO, INSERTTIME)
  VALUES ('13020000009', '4', '13020000009', '601', '1001', '0', '成功', '20240101000000');
-- failed grants, users 130200018NN: 01 iQiyi month (activity 18, aiqy/1017), 02 iQiyi (604) and 03 CCTV (603) claim with a
-- user type other than mobile; 04 claims activity 1804, a Youku product other than 1167 without a VIP account
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('aiqy', '1017', 'vip6pwd1', '0'), ('youtu', '1804', 'vip6pwd1', '0');
INSERT INTO ACTIVITY_CONFIG (ACTIVETYPE, CPID, SPID, STATUS, BEGINTIME, ENDTIME) VALUES ('1804', 'youtu', '1804', '0', '20200101000000', '20991231235959');
INSERT INTO ACTIVITY_VIP_CONFIG (ACTIVETYPE, CPID, SPID, VIPPOOL) VALUES ('18', 'aiqy', '1017', 'aiqy_vip_31'), ('1804', 'youtu', '1804', 'youtu_vip_31');
INSERT INTO ACTIVITY (USERID, CPID, SPID, ACTIVETYPE, PROVINCE, ORDERSTATUS, ORDERTIME, VIPSTATUS, VIPTIME) VALUES
  ('13020001801', 'aiqy', '1017', '18', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020001802', 'aiqy', '9604', '604', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020001803', 'cctv', '9603', '603', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL),
  ('13020001804', 'youtu', '1804', '1804', '011', '0', to_char(sysdate, 'yyyymmddhh24miss'), '2', NULL);
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, PROVINCE, ORDERTIME)
  SELECT USERID, CPID, SPID, 0, PROVINCE, ORDERTIME FROM ACTIVITY WHERE USERID LIKE '130200018%';
-- order jobs (/order /cancel /queryOrder /channelOrder /channelOrderVip /queryChannelOrder)
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('tencent', '101', '12345678', '0');
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE, MUTEX) VALUES ('ordcp', '9502', '12345678', '0', '101');
INSERT INTO CHANNEL (ID, PASSWORD) VALUES ('ordch', '87654321');
INSERT INTO AREA (SEGMENT, PROVINCE, AREA) VALUES ('1301000', '北京', '010');
INSERT INTO SP_INFO (SPID, CPID, VACPRODUCTID, FEETYPE, HASLOCAL) VALUES ('101', 'tencent', 'VP101', 1, '1');
-- tencent 9516: a local product (HASLOCAL 0), ordered and cancelled without a billing call
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('tencent', '9516', '12345678', '0');
INSERT INTO SP_INFO (SPID, CPID, FEETYPE, HASLOCAL) VALUES ('9516', 'tencent', 0, '0');
-- tencent 85: a local product under vac control (its lock is released and the order recorded in VAC_ORDER)
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE) VALUES ('tencent', '85', '12345678', '0');
INSERT INTO SP_INFO (SPID, CPID, FEETYPE, HASLOCAL) VALUES ('85', 'tencent', 0, '0');
INSERT INTO IUP_INVOKEINFO (INVOKEFACE, SPID, INVOKEURL, PARAM1) VALUES ('order', '0', 'http://127.0.0.1:18090/jiyue/order',
  '{"cpid":"video","aespwd":"jiyue12345678901","busiid":"B001","channel":"web","staffid":"S001","staffid2":"S002","sourcedeviceid":"D001","systemid":"SYS001"}');
INSERT INTO IUP_INVOKEINFO (INVOKEFACE, SPID, INVOKEURL, PARAM1) VALUES ('cancel', '0', 'http://127.0.0.1:18090/jiyue/cancel',
  '{"cpid":"video","aespwd":"jiyue12345678901","busiid":"B001","channel":"web","staffid":"S001","staffid2":"S002","sourcedeviceid":"D001","systemid":"SYS001"}');
INSERT INTO DICTIONARY (DKEY, DVALUE) VALUES ('touTiaoSpid', '0_none');
INSERT INTO ACTIVITY_VIP_CONFIG (ACTIVETYPE, CPID, SPID, VIPID, VIPPWD) VALUES ('11', 'tencent', '101', 'ordvip', 'ordvippwd');
-- Pending-VIP message and monthly jobs (/queryActivityMsg /reciveActivityMsg /continueOrder /continueVip): users 1303000xxxx
-- continuetime (续送日) is today's day of the month here, so type 1 of /queryActivityMsg can be run by hand on any day
INSERT INTO DICTIONARY (DKEY, DVALUE) VALUES ('continuetime', to_char(sysdate, 'dd'));
INSERT INTO CP_SP (CPID, SPID, PWD, MOBTYPE, MUTEX) VALUES ('msgcp', '1303', 'msgpwd13', '0', NULL), ('tencent', '84', 'tc84pwd1', '0', NULL),
  ('contcp', '84', 'contpwd1', '0', '1303');
-- /queryActivityMsg, /reciveActivityMsg (activity 13): 301 good for both types, 302 province 12 barred, 303 order ended,
-- 304 blacklisted, 305 VIP already given and ordered next month, 306 renewed this month, 307 both pending an answer
INSERT INTO ACTIVITY (USERID, CPID, SPID, ACTIVETYPE, PROVINCE, ORDERSTATUS, ORDERTIME, ENDTIME, VIPSTATUS, VIPCONSTATUS, VIPCONTIME) VALUES
  ('13030000301', 'msgcp', '1303', '13', '11', '0', to_char(add_months(sysdate, -1), 'yyyymmddhh24miss'), NULL, '2', NULL, NULL),
  ('13030000302', 'msgcp', '1303', '13', '12', '0', '20200101000000', NULL, '2', NULL, NULL),
  ('13030000303', 'msgcp', '1303', '13', '11', '1', '20200101000000', '20200201000000', '2', NULL, NULL),
  ('13030000304', 'msgcp', '1303', '13', '11', '0', '20200101000000', NULL, '2', NULL, NULL),
  ('13030000305', 'msgcp', '1303', '13', '11', '0', to_char(add_months(sysdate, 1), 'yyyymmddhh24miss'), NULL, '0', NULL, NULL),
  ('13030000306', 'msgcp', '1303', '13', '11', '0', '20200101000000', NULL, '0', '0', to_char(sysdate, 'yyyymmddhh24miss')),
  ('13030000307', 'msgcp', '1303', '13', '11', '0', '20200101000000', NULL, '3', '2', NULL);
-- 1701: VIP given, ordered this month (no renewal this month)
INSERT INTO ACTIVITY (USERID, CPID, SPID, ACTIVETYPE, PROVINCE, ORDERSTATUS, ORDERTIME, ENDTIME, VIPSTATUS, VIPCONSTATUS, VIPCONTIME) VALUES
  ('13030001701', 'msgcp', '1303', '13', '11', '0', to_char(sysdate, 'yyyymmddhh24miss'), NULL, '0', NULL, NULL);
INSERT INTO GIVE_VIP_PROVINCE_CONTROL (CPID, SPID, PROVINCE, ACTIVITYTYPE) VALUES ('msgcp', '1303', '12', '13');
INSERT INTO VIP_WHITE (USERTYPE, USERVAL, CPID, SPID, TYPE) VALUES ('0', '13030000304', 'msgcp', '1303', '1'),
  ('0', '13030000125', 'tencent', '84', '1');
-- /continueOrder: 201 renews through the renewal platform (first order ORD13030000201), 202 whitelisted (no renewal),
-- 203 cancelled before today, 204 holds the mutex product 1303, 205 has no first order, 206 blacklisted
INSERT INTO ORDERINFO (USERID, CPID, SPID, STATUS, ORDERSTATUS, ORDERTYPE, ORDERCHANNEL, CANCELTIME, PROVINCE, AREA) VALUES
  ('13030000201', 'tencent', '84', 0, 0, 1, 'web', NULL, '11', '110'), ('13030000202', 'tencent', '84', 0, 0, 1, 'web', NULL, '11', '110'),
  ('13030000203', 'contcp', '84', 1, 0, 1, 'web', '20200101000000', '11', '110'), ('13030000204', 'contcp', '84', 0, 0, 1, 'web', NULL, '11', '110'),
  ('13030000204', 'contcp', '1303', 0, 0, 1, 'web', NULL, '11', '110'), ('13030000205', 'contcp', '84', 0, 0, 1, 'web', NULL, '11', '110'),
  ('13030000206', 'contcp', '84', 0, 0, 1, 'web', NULL, '11', '110');
INSERT INTO CYCLE_ORDER (USERID, CPID, SPID, ORDERID, INSERTTIME) VALUES ('13030000201', 'tencent', '84', 'ORD13030000201', sysdate - 40);
INSERT INTO WHITE_USER (USERID, CPID, TYPE, VAC) VALUES ('13030000202', 'tencent', '0', '0'), ('13030000206', 'contcp', '1', '0');
-- /continueVip (activity 30): one product per route, user 130300001NN; vipidcontinue set: the VIP pool ("async…" answered
-- later), else the pool names the partner API or a fixed pool account; 114 is aiqy activity 20 (iQiyi given last month: account 00073)
INSERT INTO ACTIVITY_VIP_CONFIG (ACTIVETYPE, CPID, SPID, VIPIDCONTINUE, VIPPWDCONTINUE, VIPPOOLCONTINUE) VALUES
  ('30', 'tencent', '84', 'vip1303', 'pwd1303', 'vip_31'), ('30', 'tencent', '85', NULL, NULL, 'vip_31'),
  ('30', 'aiqy', '1303', NULL, NULL, 'aiqy_vip_31'), ('30', 'aiqy', '1304', NULL, NULL, 'aiqymonth_vip_31'),
  ('30', 'youtu', '21156', NULL, NULL, '2019_youku_vip_31'), ('30', 'youtu', '1167', NULL, NULL, 'youku20_vip_31'),
  ('30', 'mangtv16', '1303', NULL, NULL, 'mangtv16_vip_31'), ('30', 'pptv', '1303', NULL, NULL, 'pptv_vip_31'),
  ('30', 'cctv', '1303', NULL, NULL, 'cctv_vip'), ('30', 'leshilt', '1303', NULL, NULL, 'letv_continue_vip_31'),
  ('30', 'huashuapp', '1303', NULL, NULL, 'wasu_vip_30'), ('30', 'fengx', '1303', NULL, NULL, 'fushion12_vip_31'),
  ('30', 'keep', '1303', 'async1303', 'pwd1303', NULL), ('30', 'sohutv', '1303', NULL, NULL, 'sohu_wovip_31'),
  ('20', 'aiqy', '1305', 'async1303', 'pwd1303', NULL), ('30', 'keep', '1304', 'vip1303', 'pwd1303', NULL);
-- replacement account (acid=c1303 or orderchannel2=ch1303) for keep 1304
INSERT INTO CONTINUE_VIP_ACCOUNT (ID, CPID, SPID, CHANNEL, VIPID, VIPPWD) VALUES ('c1303', 'keep', '1304', 'ch1303', 'async1303', 'pwd1303');
-- 101-117 routes (115, 116 use the replacement accounts); 120 no activity row, 121 no monthly VIP (vipconflag 1), 122 gift count
-- used up (vipconflag 0), 123 VIP not claimed, 124 VIP claimed this month, 125 blacklisted, 126 no VIP configuration
INSERT INTO ACTIVITY (USERID, CPID, SPID, ACTIVETYPE, PROVINCE, ORDERSTATUS, ORDERTIME, VIPSTATUS, VIPTIME, VIPCONFLAG)
  SELECT '13030000' || C1, C2, C3, C4, '11', '0', '20200101000000', C6,
  to_char(add_months(sysdate, CASE C1 WHEN '124' THEN 0 ELSE -1 END), 'yyyymmddhh24miss'), C5 FROM (VALUES
  ('101', 'tencent', '84', '30', NULL, '0'), ('102', 'tencent', '85', '30', NULL, '0'),
  ('103', 'aiqy', '1303', '30', NULL, '0'), ('104', 'aiqy', '1304', '30', NULL, '0'), ('105', 'youtu', '21156', '30', NULL, '0'),
  ('106', 'youtu', '1167', '30', NULL, '0'), ('107', 'mangtv16', '1303', '30', NULL, '0'), ('108', 'pptv', '1303', '30', NULL, '0'),
  ('109', 'cctv', '1303', '30', NULL, '0'), ('110', 'leshilt', '1303', '30', NULL, '0'), ('111', 'huashuapp', '1303', '30', NULL, '0'),
  ('112', 'fengx', '1303', '30', NULL, '0'), ('113', 'keep', '1303', '30', NULL, '0'), ('114', 'aiqy', '1305', '20', NULL, '0'),
  ('115', 'keep', '1304', '30', NULL, '0'), ('116', 'keep', '1304', '30', NULL, '0'), ('117', 'sohutv', '1303', '30', NULL, '0'),
  ('121', 'tencent', '84', '30', '1', '0'), ('122', 'tencent', '84', '30', '0', '0'), ('123', 'tencent', '84', '30', NULL, '1'),
  ('124', 'tencent', '84', '30', NULL, '0'), ('125', 'tencent', '84', '30', NULL, '0'), ('126', 'tencent', '1303', '30', NULL, '0'));
INSERT INTO USER_MSG (USERID, CPID, SPID, ACTIVEID, MSG1, MSG2) SELECT USERID, CPID, SPID, ACTIVETYPE, USERID, '4' FROM ACTIVITY
  WHERE USERID BETWEEN '13030000101' AND '13030000126' UNION ALL SELECT '13030000120', 'tencent', '84', '30', '13030000120', '4' FROM dual;
INSERT INTO ACTIVITY_CONFIG (ACTIVETYPE, CPID, SPID, STATUS, GIVECOUNT) VALUES ('30', 'tencent', '84', '1', '1');
INSERT INTO VIP_GIVE (USERID, CPID, SPID, ACTIVETYPE, INSERTTIME) VALUES ('13030000122', 'tencent', '84', '30', '20200101000000');
INSERT INTO VIP_LOG (USERID, ACTIVITYTYPE, CHANNEL, RESULTCODE, INSERTTIME)
  VALUES ('13030000114', '20', '2021_aiqy_ykcl_31', '0', to_char(add_months(sysdate, -1), 'yyyymmddhh24miss'));
