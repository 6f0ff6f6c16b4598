-- Stand-in for the host platform's own part of the Oracle schema (run on H2 in Oracle mode by
-- the stand-in QueryEngine on an empty database): clients, users, parameters, process queues
-- and instances, cross-tab reports, workflow, the dictionary, the functions and procedures the
-- module calls, and seed rows.

create alias get_sequences for "nds.query.OracleFunctions.getSequences";
create alias to_number for "nds.query.OracleFunctions.toNumber";
create alias u_message_check for "nds.query.OracleFunctions.messageCheck";

create table ad_client(id number(10) primary key, name varchar2(80), domain varchar2(80));

create table users(
  id number(10) primary key,
  ad_client_id number(10),
  name varchar2(80),
  truename varchar2(80),
  emailuser varchar2(255),
  sgrade number(10) default 0,
  isactive char(1) default 'Y'
);

create table ad_param(id number(10) primary key, ad_client_id number(10), name varchar2(255), value varchar2(2000));

create table ad_processqueue(id number(10) primary key, ad_client_id number(10), name varchar2(80));
create table ad_process(id number(10) primary key, name varchar2(80), classname varchar2(255), isactive char(1) default 'Y');
create table ad_process_para(id number(10) primary key, ad_process_id number(10), name varchar2(80),
  valuetype varchar2(20), nullable char(1), orderno number(10));
create table ad_pinstance(id number(10) primary key, ad_client_id number(10), ad_process_id number(10),
  ad_processqueue_id number(10), creationdate date);
create table ad_pinstance_log(id number(10) primary key, ad_pinstance_id number(10), message varchar2(4000), creationdate date);

create table ad_cxtab(id number(10) primary key, ad_client_id number(10), name varchar2(255), parent_id number(10),
  ad_processqueue_id number(10), isbackground char(1), pre_procedure varchar2(255), ad_pi_column_id number(10),
  ad_table_id number(10));

create table au_phase(id number(10) primary key, au_process_id number(10), orderno number(10));
create table au_phaseinstance(id number(10) primary key, au_process_id number(10), au_phase_id number(10),
  ad_table_id number(10), record_id number(10));
create table au_pi_user(id number(10) primary key, au_pi_id number(10), ad_user_id number(10), state char(1));

-- the dictionary: tables (name, real table, primary and alternate key column) and columns
-- (with the table a column refers to)
create table ad_table(id number(10) primary key, name varchar2(80), realname varchar2(80), description varchar2(255),
  pk_column varchar2(80), ak_column varchar2(80));
create table ad_column(id number(10) primary key, ad_table_id number(10), name varchar2(80), description varchar2(255),
  ref_table_id number(10));

create sequence seq_ad_pinstance;
create sequence seq_ad_pinstance_log;

insert into ad_client(id, name, domain) values(37, 'Demo', 'demo');
insert into users(id, ad_client_id, name, truename, emailuser, sgrade, isactive)
  values(893, 37, 'root', 'Administrator', 'root@demo.example', 20, 'Y');

insert into ad_table values(10, 'USERS', 'USERS', 'User', 'ID', 'NAME');
insert into ad_column values(1001, 10, 'ID', 'ID', null);
insert into ad_column values(1002, 10, 'NAME', 'Name', null);
insert into ad_column values(1003, 10, 'TRUENAME', 'True name', null);
insert into ad_column values(1004, 10, 'EMAILUSER', 'Email', null);
insert into ad_column values(1005, 10, 'ISACTIVE', 'Active', null);
insert into ad_column values(1006, 10, 'AD_CLIENT_ID', 'Client', null);

insert into ad_table values(20, 'U_RECIPIENT', 'U_RECIPIENT', 'Recipient', 'ID', 'DESCRIPTION');
insert into ad_column values(2001, 20, 'ID', 'ID', null);
insert into ad_column values(2002, 20, 'DESCRIPTION', 'Description', null);
insert into ad_column values(2003, 20, 'USER_ID', 'User', 10);
insert into ad_column values(2004, 20, 'ADDR_PHONE', 'Phone', null);
insert into ad_column values(2005, 20, 'ADDR_EMAIL', 'Email', null);
insert into ad_column values(2006, 20, 'AD_CLIENT_ID', 'Client', null);

-- a data table of the platform, for monitors to watch
create table c_order(id number(10) primary key, ad_client_id number(10), docno varchar2(80), amount number(12,2),
  status number(1) default 1, user_id number(10), description varchar2(255), ownerid number(10), isactive char(1) default 'Y');
insert into ad_table values(30, 'C_ORDER', 'C_ORDER', 'Order', 'ID', 'DOCNO');
insert into ad_column values(3001, 30, 'ID', 'ID', null);
insert into ad_column values(3002, 30, 'DOCNO', 'Document No', null);
insert into ad_column values(3003, 30, 'AMOUNT', 'Amount', null);
insert into ad_column values(3004, 30, 'STATUS', 'Status', null);
insert into ad_column values(3005, 30, 'USER_ID', 'Sales', 10);
insert into ad_column values(3006, 30, 'DESCRIPTION', 'Description', null);
insert into ad_column values(3007, 30, 'AD_CLIENT_ID', 'Client', null);
insert into ad_processqueue(id, ad_client_id, name) values(1, 37, 'Monitors');
