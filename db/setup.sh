#!/bin/bash
# Creates database emv and user emv (password emv) in the local MariaDB, then loads the
# tables as user emv, and copies the settings in conf/ to /emv/conf/, where DbConf reads them
# outside a container. Run as root; running it again starts the tables afresh.
set -e
cd "$(dirname "$0")/.."

mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS emv CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'emv'@'localhost' IDENTIFIED BY 'emv';
GRANT ALL ON emv.* TO 'emv'@'localhost';
-- JDBC reaches localhost over TCP, where the server may see the address, not the name
CREATE USER IF NOT EXISTS 'emv'@'127.0.0.1' IDENTIFIED BY 'emv';
GRANT ALL ON emv.* TO 'emv'@'127.0.0.1';
SQL
mariadb -uemv -pemv emv < db/emv.sql
# stand-in tables (stubs/db): the permission tables of the stand-in pages
mariadb -uemv -pemv emv < stubs/db/rights.sql
# and the addresses of the stand-in NMS servers
mariadb -uemv -pemv emv < stubs/db/nms.sql

mkdir -p /emv/conf
cp conf/db.conf conf/otherdb.conf conf/alarm.conf /emv/conf/
