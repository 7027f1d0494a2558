-- Stand-in rows for the NMS servers (stubs/java/nms/NmsStandIn.java): ServerID n listens on
-- 127.0.0.1, port 3010 + n, on platform 1, the local one. Loaded by db/setup.sh.
INSERT INTO PlatformInfo VALUES (1, '1');
INSERT INTO ServerInfo VALUES
    (1, 1, 'session', '会话服务器', '127.0.0.1', 1, 3011, 'NmsStandIn'),
    (1, 3, 'tools', '工具服务器', '127.0.0.1', 1, 3013, 'NmsStandIn'),
    (1, 5, 'event', '事件服务器', '127.0.0.1', 2, 3015, 'NmsStandIn'),
    (1, 6, 'topo', '拓扑服务器', '127.0.0.1', 2, 3016, 'NmsStandIn'),
    (1, 7, 'statusPolling', '状态轮询服务器', '127.0.0.1', 2, 3017, 'NmsStandIn'),
    (1, 8, 'dataCollect', '数据采集服务器', '127.0.0.1', 2, 3018, 'NmsStandIn');

-- a MIB instance shown as hex (ifPhysAddress.1 of stubs/nms/mib.txt)
INSERT INTO MIBTree VALUES ('.1.3.6.1.2.1.2.2.1.6.1', NULL);
INSERT INTO ObjectType VALUES ('.1.3.6.1.2.1.2.2.1.6.1', 'PhysAddress');
INSERT INTO TypeDisplay VALUES ('PhysAddress', '1');
