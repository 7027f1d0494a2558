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
