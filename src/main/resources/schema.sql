-- Store of the host stand-in (H2). Entity x is table t_x with id fid and field y as column fy;
-- its multilingual texts are in t_x_l. A table comment 'x.e' marks the rows of entry e of x
-- (keyed by fentryid, linked by fid) and a table comment 'x' the head of x where t_x holds an
-- entry. A column comment 'entity' or 'field:entity' marks a reference to that entity's rows.
CREATE TABLE t_bd_country (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));

CREATE TABLE t_bd_admindivision (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), flongnumber VARCHAR(255),
  flevel INT, fparent BIGINT, fcountry BIGINT, fenable CHAR(1) DEFAULT '1');
COMMENT ON COLUMN t_bd_admindivision.fparent IS 'bd_admindivision';
COMMENT ON COLUMN t_bd_admindivision.fcountry IS 'bd_country';

CREATE TABLE t_bd_admindivisionlevel (fid BIGINT PRIMARY KEY, fname VARCHAR(100), flevel INT, fcountryid BIGINT, fenable CHAR(1) DEFAULT '1');
COMMENT ON COLUMN t_bd_admindivisionlevel.fcountryid IS 'country:bd_country';
CREATE TABLE t_bd_admindivisionlevel_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(100), PRIMARY KEY (fid, flocaleid));

CREATE TABLE t_cts_addresspreconfig (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), ftype CHAR(1), fbasetype VARCHAR(50),
  fadminlevel INT DEFAULT 0, fseq INT);
CREATE TABLE t_cts_addresspreconfig_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(100), PRIMARY KEY (fid, flocaleid));

CREATE TABLE t_cts_addressconfig (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fiscontainadmin BOOLEAN,
  fadminlevel VARCHAR(2), fenable CHAR(1) DEFAULT '1');
CREATE TABLE t_cts_addressconfig_format (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fformatpreconfigid BIGINT,
  fformatisinclude BOOLEAN, fformatisnewline BOOLEAN, fformatprefix VARCHAR(20), fformatsuffix VARCHAR(20), fcontainblank BOOLEAN);
COMMENT ON TABLE t_cts_addressconfig_format IS 'cts_addressconfig.formatentryentity';
COMMENT ON COLUMN t_cts_addressconfig_format.fformatpreconfigid IS 'cts_addresspreconfig';
CREATE TABLE t_cts_addressconfig_struct (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fstructpreconfigid BIGINT,
  fstructisshow BOOLEAN, fstructisrequired BOOLEAN, fstructuserdefinetag VARCHAR(100), fstructisnewline BOOLEAN, fstructlengthspec CHAR(1));
COMMENT ON TABLE t_cts_addressconfig_struct IS 'cts_addressconfig.structentryentity';
COMMENT ON COLUMN t_cts_addressconfig_struct.fstructpreconfigid IS 'cts_addresspreconfig';

CREATE TABLE t_cts_address (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(2000), fsource VARCHAR(50), fcountryid BIGINT,
  fconfigid BIGINT, fadmindivisionid1 BIGINT, fadmindivisionid2 BIGINT, fadmindivisionid3 BIGINT, fadmindivisionid4 BIGINT,
  fdetail VARCHAR(255), fzipcode VARCHAR(20), flongitude DECIMAL(21, 8) DEFAULT 0, flatitude DECIMAL(21, 8) DEFAULT 0,
  fenable CHAR(1) DEFAULT '1', fvalid CHAR(1) DEFAULT '0', fcheckdate TIMESTAMP, fcreatorid BIGINT, fcreatetime TIMESTAMP);
COMMENT ON COLUMN t_cts_address.fcountryid IS 'bd_country';
COMMENT ON COLUMN t_cts_address.fconfigid IS 'cts_addressconfig';
COMMENT ON COLUMN t_cts_address.fadmindivisionid1 IS 'bd_admindivision';
COMMENT ON COLUMN t_cts_address.fadmindivisionid2 IS 'bd_admindivision';
COMMENT ON COLUMN t_cts_address.fadmindivisionid3 IS 'bd_admindivision';
COMMENT ON COLUMN t_cts_address.fadmindivisionid4 IS 'bd_admindivision';

CREATE TABLE t_cts_advance_address (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fenablemap CHAR(1));
CREATE TABLE t_cts_advance_address_map (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fmapkey VARCHAR(100), fmapurl VARCHAR(255),
  fmapconfigtype CHAR(1));
COMMENT ON TABLE t_cts_advance_address_map IS 'cts_advance_address.mapconfigentry';
CREATE TABLE t_cts_advance_address_field (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, faddressconfigfield VARCHAR(50),
  fmaptipsfield VARCHAR(255), fmapinterfacefield VARCHAR(255), fadmindivisionnumber VARCHAR(50));
COMMENT ON TABLE t_cts_advance_address_field IS 'cts_advance_address.mapfieldmappingentry';

CREATE TABLE t_cts_zonetype_config (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fusage VARCHAR(255), fenable CHAR(1) DEFAULT '1');
CREATE TABLE t_cts_zonetype_config_l (fid BIGINT, flocaleid VARCHAR(10), fusage VARCHAR(255), PRIMARY KEY (fid, flocaleid));
CREATE TABLE t_cts_zone (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), ffullname VARCHAR(255), fzonetype BIGINT,
  fenable CHAR(1) DEFAULT '1');
COMMENT ON COLUMN t_cts_zone.fzonetype IS 'cts_zonetype_config';
CREATE TABLE t_cts_zone_l (fid BIGINT, flocaleid VARCHAR(10), ffullname VARCHAR(255), PRIMARY KEY (fid, flocaleid));

-- faddressid: the address a person's identity record points at (what the address reference check finds).
CREATE TABLE t_cts_personal_identity (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fgroup BIGINT, faddressid BIGINT);
COMMENT ON COLUMN t_cts_personal_identity.faddressid IS 'cts_address';

CREATE TABLE t_cts_nameprefield (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fdescription VARCHAR(255), ftype INT,
  fbdtype VARCHAR(50));
CREATE TABLE t_cts_nameprefield_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(100), fdescription VARCHAR(255), PRIMARY KEY (fid, flocaleid));
CREATE TABLE t_cts_nameconfigstruct_h (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fdescription VARCHAR(255));
COMMENT ON TABLE t_cts_nameconfigstruct_h IS 'cts_nameconfigstruct';
CREATE TABLE t_cts_nameconfigstruct_h_l (fid BIGINT, flocaleid VARCHAR(10), fdescription VARCHAR(255), PRIMARY KEY (fid, flocaleid));
CREATE TABLE t_cts_nameconfigstruct (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fpreconfigid BIGINT, fisshow CHAR(1),
  fisrequired CHAR(1), fcustomlabel VARCHAR(100));
COMMENT ON TABLE t_cts_nameconfigstruct IS 'cts_nameconfigstruct.entryentity';
COMMENT ON COLUMN t_cts_nameconfigstruct.fpreconfigid IS 'cts_nameprefield';
CREATE TABLE t_cts_nameconfigformat (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fnameconfig BIGINT,
  fenable CHAR(1) DEFAULT '1', fiscountrydefault CHAR(1) DEFAULT '0', fisglobaldefault CHAR(1) DEFAULT '0');
COMMENT ON COLUMN t_cts_nameconfigformat.fnameconfig IS 'cts_nameconfigstruct';
CREATE TABLE t_cts_nameconfigformat_entry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fpreconfigid BIGINT, fisinclude CHAR(1),
  fprefix VARCHAR(20), fsuffix VARCHAR(20), fisspacesplit CHAR(1));
COMMENT ON TABLE t_cts_nameconfigformat_entry IS 'cts_nameconfigformat.entryentity';
COMMENT ON COLUMN t_cts_nameconfigformat_entry.fpreconfigid IS 'cts_nameprefield';
CREATE TABLE t_cts_nameconfigcountries (fentryid BIGINT PRIMARY KEY, fid BIGINT, fcountry BIGINT, fisdefault CHAR(1) DEFAULT '0',
  fbasedataid BIGINT GENERATED ALWAYS AS (fcountry));
COMMENT ON TABLE t_cts_nameconfigcountries IS 'cts_nameconfigformat.country';
COMMENT ON COLUMN t_cts_nameconfigcountries.fcountry IS 'bd_country';
CREATE TABLE t_cts_name (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fsource VARCHAR(50), fnameconfig BIGINT,
  fcountry BIGINT, ftitle VARCHAR(50), flastname VARCHAR(50), fmiddlename VARCHAR(50), ffirstname VARCHAR(50));
COMMENT ON COLUMN t_cts_name.fnameconfig IS 'cts_nameconfigformat';
COMMENT ON COLUMN t_cts_name.fcountry IS 'bd_country';
CREATE TABLE t_cts_title (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), ftype CHAR(1), fenable CHAR(1) DEFAULT '1');
CREATE TABLE t_cts_title_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(100), PRIMARY KEY (fid, flocaleid));

CREATE TABLE t_cts_wordentry (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(255), fnewname VARCHAR(255));
CREATE TABLE t_cts_wordentry_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fnewname VARCHAR(255), PRIMARY KEY (fid, flocaleid));
CREATE TABLE t_cts_termwordlog (fid BIGINT PRIMARY KEY, fname VARCHAR(255), fdescription VARCHAR(255));
CREATE TABLE t_cts_termwordlog_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(255), PRIMARY KEY (fid, flocaleid));
