-- The tables the code names, in their plainest form (loaded by db/setup.sh as user emv).
SET NAMES utf8mb4;

DROP TABLE IF EXISTS ManagedObj_old;
CREATE TABLE ManagedObj_old (
    ObjID   INT PRIMARY KEY,
    ObjName VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;
INSERT INTO ManagedObj_old VALUES (1, '你好吗？'), (2, 'router-1'), (3, 'switch-1');

-- 用户操作日志 (ztek/userlog/userlog.jsp)
DROP TABLE IF EXISTS UserLog;
CREATE TABLE UserLog (
    LogID      INT AUTO_INCREMENT PRIMARY KEY,
    UserID     VARCHAR(32),
    LogTime    DATETIME,
    LogType    VARCHAR(64),
    LogCmd     VARCHAR(255),
    LogContent VARCHAR(1024),
    LogResult  VARCHAR(255),
    ClientIP   VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

-- 网管服务器 (ztek.jspcomm.Msgsend): each server's address, on the local platform
DROP TABLE IF EXISTS ServerInfo;
CREATE TABLE ServerInfo (
    PlatformID     INT,
    ServerID       INT,
    ServerName     VARCHAR(64),
    ServerChnName  VARCHAR(64),
    ServerIP       VARCHAR(64),
    ServerPortType INT,
    ServerPort     INT,
    StartCommand   VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;
DROP TABLE IF EXISTS PlatformInfo;
CREATE TABLE PlatformInfo (
    PlatformID INT PRIMARY KEY,
    IsLocal    CHAR(1)
) DEFAULT CHARSET = utf8mb4;

-- MIB定义 (Msgsend.getDisplayHintOids): OIDs whose syntax is shown as hex
DROP TABLE IF EXISTS MIBTree;
CREATE TABLE MIBTree (Oid VARCHAR(255) PRIMARY KEY, FirstSon VARCHAR(255)) DEFAULT CHARSET = utf8mb4;
DROP TABLE IF EXISTS ObjectType;
CREATE TABLE ObjectType (Oid VARCHAR(255) PRIMARY KEY, Syntax VARCHAR(64)) DEFAULT CHARSET = utf8mb4;
DROP TABLE IF EXISTS TypeDisplay;
CREATE TABLE TypeDisplay (DataType VARCHAR(64) PRIMARY KEY, DisplayHint CHAR(1)) DEFAULT CHARSET = utf8mb4;
