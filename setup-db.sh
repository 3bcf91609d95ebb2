#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it in the background,
# creates proddb and its user produser, and loads the schema. It can run again.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v mariadbd >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

# Generate sends the codes of one order in a single INSERT of up to a million rows.
printf '[mysqld]\nmax_allowed_packet = 1G\n' > /etc/mysql/mariadb.conf.d/99-proddb.cnf

if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld
  chown mysql:mysql /run/mysqld
  setsid mysqld_safe </dev/null >/dev/null 2>&1 &
  for _ in $(seq 60); do
    mysqladmin ping >/dev/null 2>&1 && break
    sleep 1
  done
fi

# The password is the one that MySQLAdapter's no-arg constructor names.
mysql <<'SQL'
SET GLOBAL max_allowed_packet = 1073741824;
CREATE DATABASE IF NOT EXISTS proddb;
CREATE USER IF NOT EXISTS 'produser'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS 'produser'@'%' IDENTIFIED BY '<DB_PASSWORD>';
GRANT ALL ON proddb.* TO 'produser'@'localhost';
GRANT ALL ON proddb.* TO 'produser'@'%';
SQL
mysql proddb < serverversion1/src/main/resources/schema.sql
