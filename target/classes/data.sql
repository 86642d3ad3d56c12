-- Seed rows so each job has something to work on.
INSERT INTO t_bd_country VALUES (1, 'CN', '中国'), (2, 'US', 'United States');
INSERT INTO t_bd_admindivisionlevel VALUES (1, '省', 1, 1, '1'), (2, '市', 2, 1, '1'), (3, '区', 3, 1, '1'), (4, 'State', 1, 2, '1');
INSERT INTO t_bd_admindivisionlevel_l VALUES (1, 'en_US', 'Province'), (2, 'en_US', 'City'), (3, 'en_US', 'District');
INSERT INTO t_bd_admindivision VALUES
  (101, 'GD', '广东省', 'GD', 1, NULL, 1, '1'), (102, 'GZ', '广州市', 'GD.GZ', 2, 101, 1, '1'), (103, 'TH', '天河区', 'GD.GZ.TH', 3, 102, 1, '1'),
  (104, 'SZ', '深圳市', 'GD.SZ', 2, 101, 1, '1'), (105, 'NS', '南山区', 'GD.SZ.NS', 3, 104, 1, '1'),
  (106, 'HB', '湖北省', 'HB', 1, NULL, 1, '1'), (107, 'WH', '武汉市', 'HB.WH', 2, 106, 1, '1'), (108, 'WC', '武昌区', 'HB.WH.WC', 3, 107, 1, '1'),
  (109, 'MC', '澳门', 'MC', 1, NULL, 1, '1'), (201, 'CA', 'California', 'CA', 1, NULL, 2, '1');

INSERT INTO t_cts_addresspreconfig VALUES
  (11, 'countryid', '国家', '2', 'bd_country', 0, 1), (12, 'admindivisionid1', '一级行政区', '2', 'bd_admindivision', 1, 2),
  (13, 'admindivisionid2', '二级行政区', '2', 'bd_admindivision', 2, 3), (14, 'admindivisionid3', '三级行政区', '2', 'bd_admindivision', 3, 4),
  (15, 'admindivisionid4', '四级行政区', '2', 'bd_admindivision', 4, 5), (16, 'detail', '详细地址', '1', NULL, 0, 6),
  (17, 'zipcode', '邮政编码', '1', NULL, 0, 7), (18, 'longitude', '经度', '3', NULL, 0, 8), (19, 'latitude', '纬度', '3', NULL, 0, 9);
INSERT INTO t_cts_addresspreconfig_l VALUES (11, 'en_US', 'Country'), (16, 'zh_CN', ''), (16, 'en_US', 'Detail');

-- Model 21: divisions up to level 4 (the country has 3, so level 4 is dropped and its line break
-- moves to level 3), detail, a hidden zip code and the coordinates.
INSERT INTO t_cts_addressconfig VALUES (21, 'ADDR-CN', '中国标准地址', TRUE, '4', '1');
INSERT INTO t_cts_addressconfig_struct VALUES
  (2101, 21, 1, 12, TRUE, TRUE, NULL, FALSE, '1'), (2102, 21, 2, 13, TRUE, TRUE, NULL, FALSE, '1'),
  (2103, 21, 3, 14, TRUE, TRUE, NULL, FALSE, '1'), (2104, 21, 4, 15, TRUE, FALSE, NULL, TRUE, '1'),
  (2105, 21, 5, 16, TRUE, TRUE, '街道门牌', FALSE, '3'), (2106, 21, 6, 17, FALSE, FALSE, NULL, FALSE, '1'),
  (2107, 21, 7, 18, TRUE, TRUE, NULL, FALSE, '1'), (2108, 21, 8, 19, TRUE, TRUE, NULL, FALSE, '1');
INSERT INTO t_cts_addressconfig_format VALUES
  (2111, 21, 1, 11, TRUE, FALSE, NULL, NULL, TRUE), (2112, 21, 2, 12, TRUE, FALSE, NULL, NULL, FALSE),
  (2113, 21, 3, 13, TRUE, FALSE, NULL, NULL, FALSE), (2114, 21, 4, 14, TRUE, FALSE, NULL, NULL, TRUE),
  (2115, 21, 5, 15, TRUE, TRUE, NULL, NULL, FALSE), (2116, 21, 6, 16, TRUE, FALSE, NULL, NULL, FALSE),
  (2117, 21, 7, 17, TRUE, FALSE, ' (', ')', FALSE);

INSERT INTO t_cts_address (fid, fnumber, fname, fsource, fcountryid, fconfigid, fadmindivisionid1, fadmindivisionid2, fadmindivisionid3,
  fdetail, flongitude, flatitude, fenable, fvalid, fcheckdate) VALUES
  (61, 'A001', '中国 广东省广州市天河区 天河路1号', 'bos_user', 1, 21, 101, 102, 103, '天河路1号', 113.33, 23.13, '1', '0', NULL),
  (62, 'A002', '中国 湖北省武汉市武昌区 中山路2号', 'bos_user', 1, 21, 106, 107, 108, '中山路2号', 114.31, 30.55, '1', '0', NULL),
  (63, 'A003', '中国 广东省深圳市南山区 科技路3号', 'bos_user', 1, 21, 101, 104, 105, '科技路3号', 113.93, 22.53, '0', '0', NULL),
  (64, 'A004', '中国 广东省深圳市 深南路4号', 'bos_user', 1, 21, 101, 104, NULL, '深南路4号', 0, 0, '1', '2', TIMESTAMP '2026-01-01 08:00:00');

-- The map configuration points at the local reverse-geocoding stand-in; the example sets its port.
INSERT INTO t_cts_advance_address VALUES (31, 'SYSTEM_PRESET', '系统预置', '1');
INSERT INTO t_cts_advance_address_map VALUES (3101, 31, 1, 'local-key', 'http://127.0.0.1:8765/reverse_geocoding', '1');
INSERT INTO t_cts_advance_address_field VALUES
  (3111, 31, 1, 'admindivisionid3', 'addressComponent.district', 'addressComponent.district', 'name'),
  (3112, 31, 2, 'detail', 'addressComponent.street&addressComponent.street_number', 'addressComponent.street&addressComponent.street_number', NULL),
  (3113, 31, 3, 'zipcode', 'addressComponent.adcode', 'addressComponent.adcode', NULL),
  (3114, 31, 4, 'longitude', 'location.lng', 'location.lng', NULL), (3115, 31, 5, 'latitude', 'location.lat', 'location.lat', NULL);

INSERT INTO t_cts_zonetype_config VALUES (41, 'ZT01', '行政区域', '按行政区划分', '1'), (42, 'ZT02', '销售区域', '按销售划分', '0'),
  (43, 'ZT03', '物流区域', '按物流划分', '1'), (44, 'ZT04', '服务区域', '按服务划分', '1');
INSERT INTO t_cts_zonetype_config_l VALUES (41, 'zh_CN', ''), (41, 'en_US', 'By division');
INSERT INTO t_cts_zone VALUES (51, 'Z01', '华南', '华南物流区', 43, '1'), (52, 'Z02', '华中', '华中行政区', 41, '0');

INSERT INTO t_cts_personal_identity VALUES (71, 'P001', '身份证', 9001, 61), (72, 'P002', '护照', 9002, NULL),
  (73, 'P003', '居住证', 9001, NULL), (74, 'P004', '军官证', 0, NULL), (75, 'P005', '其他', NULL, NULL);

INSERT INTO t_cts_nameprefield VALUES (81, 'lastname', '姓', '姓氏', 0, NULL), (82, 'firstname', '名', '名字', 0, NULL),
  (83, 'title', '称谓', '称谓', 0, NULL), (84, 'middlename', '中间名', '中间名', 0, NULL);
INSERT INTO t_cts_nameprefield_l VALUES (81, 'zh_CN', '姓', '姓氏'), (81, 'en_US', 'Last name', NULL), (82, 'zh_CN', '名', '名字'),
  (82, 'en_US', 'First name', NULL), (83, 'zh_CN', '称谓', '称谓'), (84, 'zh_CN', '中间名', NULL);
INSERT INTO t_cts_nameconfigstruct_h VALUES (91, 'NS01', '通用姓名结构', '称谓、姓、中间名、名');
INSERT INTO t_cts_nameconfigstruct VALUES (9101, 91, 1, 83, '1', '0', '尊称'), (9102, 91, 2, 81, '1', '1', NULL),
  (9103, 91, 3, 84, '0', '0', NULL), (9104, 91, 4, 82, '1', '1', NULL);
INSERT INTO t_cts_nameconfigformat VALUES (95, 'NF01', '姓名', 91, '1', '1', '0'), (96, 'NF02', 'Title First Last', 91, '1', '0', '1');
INSERT INTO t_cts_nameconfigformat_entry VALUES (9501, 95, 1, 81, '1', NULL, NULL, '0'), (9502, 95, 2, 82, '1', NULL, NULL, '0'),
  (9503, 95, 3, 83, '0', NULL, NULL, '0'), (9601, 96, 1, 83, '1', NULL, NULL, '1'), (9602, 96, 2, 82, '1', NULL, NULL, '1'),
  (9603, 96, 3, 81, '1', NULL, NULL, '0');
INSERT INTO t_cts_nameconfigcountries (fentryid, fid, fcountry, fisdefault) VALUES (9511, 95, 1, '1'), (9611, 96, 2, '0');
INSERT INTO t_cts_title VALUES (111, 'T01', '先生', '0', '1'), (112, 'T02', '女士', '0', '1'), (113, 'T03', '博士', '1', '1'),
  (114, 'T04', '阁下', '0', '0');
INSERT INTO t_cts_title_l VALUES (111, 'zh_CN', '先生'), (111, 'en_US', 'Mr.'), (112, 'zh_CN', '女士'), (112, 'en_US', 'Ms.'),
  (113, 'zh_CN', '博士'), (113, 'en_US', 'Dr.');

INSERT INTO t_cts_wordentry VALUES (121, 'W01', '地址', '通讯地址');
INSERT INTO t_cts_termwordlog VALUES (131, '术语变更', '地址改为通讯地址');
INSERT INTO t_cts_termwordlog_l VALUES (131, 'zh_CN', '', NULL);
