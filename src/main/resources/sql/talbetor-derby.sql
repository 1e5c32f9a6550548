-- TalbeTor schema for Apache Derby. Tables and columns are the ones named by the @Table/@Column
-- annotations (or field names) of the persisted classes; each id is drawn from the sequence its
-- @SequenceGenerator names.

CREATE SEQUENCE usergroups_usergroup_id_seq START WITH 1;
CREATE TABLE usergroups (
    usergroup_id BIGINT NOT NULL PRIMARY KEY,
    name         VARCHAR(256),
    domain       VARCHAR(256)
);

CREATE SEQUENCE users_user_id_seq START WITH 1;
CREATE TABLE users (
    user_id       BIGINT NOT NULL PRIMARY KEY,
    name          VARCHAR(256),
    password      VARCHAR(256),
    usergroup_ref BIGINT,
    superuser     BOOLEAN,
    jid           VARCHAR(256),
    ssh           VARCHAR(4000),
    email         VARCHAR(256)
);

CREATE SEQUENCE mbeanservers_server_id_seq START WITH 1;
CREATE TABLE mbeanservers (
    server_id     BIGINT NOT NULL PRIMARY KEY,
    usergroup_ref BIGINT,
    name          VARCHAR(256),
    serviceurl    VARCHAR(1024),
    useagent      BOOLEAN,
    filter        VARCHAR(4000)
);

CREATE SEQUENCE mbeanservergroups_group_id_seq START WITH 1;
CREATE TABLE mbeanservergroups (
    group_id      BIGINT NOT NULL PRIMARY KEY,
    usergroup_ref BIGINT,
    name          VARCHAR(256)
);

CREATE SEQUENCE mbeanservergroupmembers_member_id_seq START WITH 1;
CREATE TABLE mbeanservergroupmembers (
    member_id  BIGINT NOT NULL PRIMARY KEY,
    group_ref  BIGINT,
    server_ref BIGINT
);

CREATE SEQUENCE timers_timer_id_seq START WITH 1;
CREATE TABLE timers (
    timer_id      BIGINT NOT NULL PRIMARY KEY,
    usergroup_ref BIGINT,
    name          VARCHAR(256)
);

CREATE SEQUENCE timertasks_timertask_id_seq START WITH 1;
CREATE TABLE timertasks (
    timertask_id BIGINT NOT NULL PRIMARY KEY,
    timer_ref    BIGINT,
    intervalsecs INTEGER,
    name         VARCHAR(256),
    lambdatext   VARCHAR(32672),
    outputsize   INTEGER,
    paused       BOOLEAN
);

CREATE SEQUENCE beacons_beacon_id_seq START WITH 1;
CREATE TABLE beacons (
    beacon_id     BIGINT NOT NULL PRIMARY KEY,
    usergroup_ref BIGINT,
    name          VARCHAR(256),
    password      VARCHAR(256),
    status        VARCHAR(1024),
    mode          VARCHAR(64)
);

CREATE SEQUENCE subscribers_subscriber_id_seq START WITH 1;
CREATE TABLE subscribers (
    subscriber_id BIGINT NOT NULL PRIMARY KEY,
    beacon_ref    BIGINT,
    jid           VARCHAR(256),
    fullname      VARCHAR(256)
);

CREATE SEQUENCE notificationlisteners_listener_id_seq START WITH 1;
CREATE TABLE notificationlisteners (
    listener_id      BIGINT NOT NULL PRIMARY KEY,
    usergroup_ref    BIGINT,
    filterlambdatext VARCHAR(32672),
    name             VARCHAR(256),
    lambdatext       VARCHAR(32672),
    outputsize       INTEGER,
    paused           BOOLEAN
);

CREATE SEQUENCE mbeanlisteners_mbeanlistener_id_seq START WITH 1;
CREATE TABLE mbeanlisteners (
    mbeanlistener_id BIGINT NOT NULL PRIMARY KEY,
    objectname       VARCHAR(1024),
    listener_ref     BIGINT,
    server_ref       BIGINT
);

CREATE SEQUENCE sessionconfigs_sessionconfig_id_seq START WITH 1;
CREATE TABLE sessionconfigs (
    sessionconfig_id BIGINT NOT NULL PRIMARY KEY,
    name             VARCHAR(256),
    authtoken        VARCHAR(256),
    configtype       INTEGER,
    usergroup_ref    BIGINT,
    pidallowed       BOOLEAN,
    urlallowed       BOOLEAN
);

CREATE SEQUENCE sessionconfigmembers_member_id_seq START WITH 1;
CREATE TABLE sessionconfigmembers (
    member_id   BIGINT NOT NULL PRIMARY KEY,
    config_ref  BIGINT,
    membertype  VARCHAR(64),
    name        VARCHAR(256),
    servervalue VARCHAR(1024),
    port        INTEGER
);

CREATE SEQUENCE variables_variable_id_seq START WITH 1;
CREATE TABLE variables (
    variable_id    BIGINT NOT NULL PRIMARY KEY,
    user_ref       BIGINT,
    name           VARCHAR(256),
    lastmodified   TIMESTAMP,
    anarray        BOOLEAN,
    serializername VARCHAR(256),
    value          VARCHAR(32672)
);
