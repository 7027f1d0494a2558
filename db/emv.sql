-- The tables the code names, in their plainest form (loaded by db/setup.sh as user emv).
SET NAMES utf8mb4;

DROP TABLE IF EXISTS ManagedObj_old;
CREATE TABLE ManagedObj_old (
    ObjID   INT PRIMARY KEY,
    ObjName VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;
INSERT INTO ManagedObj_old VALUES (1, '你好吗？'), (2, 'router-1'), (3, 'switch-1');
