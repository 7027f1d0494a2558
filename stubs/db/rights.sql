-- Stand-in permission tables for the stand-in permission page and session servlet
-- (stubs/webapp/ztek/common/jsp/CheckRight.jsp, Session.jsp); loaded by db/setup.sh.
SET NAMES utf8mb4;

DROP TABLE IF EXISTS Node, NodeInterface, Product, Menu,
    GroupSubnetRight, GroupNodeRight, GroupInterfaceLimit, GroupMibSetLimit, GroupMenuRight;

CREATE TABLE Node (NodeID INT PRIMARY KEY, IPAddress VARCHAR(64)) DEFAULT CHARSET = utf8mb4;
CREATE TABLE NodeInterface (NodeID INT, IPAddress VARCHAR(64)) DEFAULT CHARSET = utf8mb4;
CREATE TABLE Product (ProductID INT PRIMARY KEY, ProductName VARCHAR(64)) DEFAULT CHARSET = utf8mb4;
CREATE TABLE Menu (ProductID INT, MenuName VARCHAR(64), ParentMenuName VARCHAR(64)) DEFAULT CHARSET = utf8mb4;
-- CanWrite / MenuRight: 0 read, 1 write
CREATE TABLE GroupSubnetRight (GroupID VARCHAR(32), SubnetID INT, CanWrite INT) DEFAULT CHARSET = utf8mb4;
CREATE TABLE GroupNodeRight (GroupID VARCHAR(32), NodeID INT, CanWrite INT) DEFAULT CHARSET = utf8mb4;
CREATE TABLE GroupInterfaceLimit (GroupID VARCHAR(32), NodeID INT, IPAddress VARCHAR(64)) DEFAULT CHARSET = utf8mb4;
CREATE TABLE GroupMibSetLimit (GroupID VARCHAR(32), IPAddress VARCHAR(64)) DEFAULT CHARSET = utf8mb4;
CREATE TABLE GroupMenuRight (GroupID VARCHAR(32), ProductID INT, MenuName VARCHAR(64), MenuRight INT) DEFAULT CHARSET = utf8mb4;

INSERT INTO Node VALUES (1, '10.0.0.1'), (2, '10.0.0.2');
INSERT INTO NodeInterface VALUES (1, '10.0.1.1'), (1, '10.0.1.2'), (2, '10.0.2.1');
INSERT INTO Product VALUES (1, '网管'), (2, 'Report');
INSERT INTO Menu VALUES (1, 'Topo', NULL), (1, 'AddNode', 'Topo'), (1, '删除节点', 'Topo'), (1, 'Alarm', NULL),
    (2, 'Daily', NULL);
INSERT INTO GroupSubnetRight VALUES ('g1', 10, 1), ('g1', 11, 0);
INSERT INTO GroupNodeRight VALUES ('g1', 1, 1), ('g1', 2, 0);
INSERT INTO GroupInterfaceLimit VALUES ('g1', 1, '10.0.1.2');
INSERT INTO GroupMibSetLimit VALUES ('g1', '10.0.0.2');
INSERT INTO GroupMenuRight VALUES ('g1', 1, 'Topo', 1), ('g1', 1, 'AddNode', 1), ('g1', 1, '删除节点', 0);
