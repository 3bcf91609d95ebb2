-- Tables of proddb that MySQLAdapter reads and writes. Each order's codes go into a table of
-- their own, named customerid_prodid_prodtype_gendate, that the services create and drop.

-- ids start at 1000: a code carries the customer id as exactly 4 characters.
CREATE TABLE IF NOT EXISTS `users` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `email` VARCHAR(255) NOT NULL,
  `password` VARCHAR(255),
  `clientid` VARCHAR(255),
  `blocked` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  UNIQUE KEY (`email`)
) AUTO_INCREMENT = 1000;

CREATE TABLE IF NOT EXISTS `app_users` (
  `name` VARCHAR(255),
  `email` VARCHAR(255) NOT NULL,
  `password` VARCHAR(255),
  `clientid` VARCHAR(255),
  `device_id` VARCHAR(255),
  `blocked` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`email`)
);

CREATE TABLE IF NOT EXISTS `live_tokens` (
  `token` VARCHAR(36) NOT NULL,
  `email` VARCHAR(255),
  `createdDate` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`token`)
);

CREATE TABLE IF NOT EXISTS `orders` (
  `orderno` VARCHAR(36) NOT NULL,
  `customerid` INT NOT NULL,
  `prodid` INT,
  `prodtype` INT,
  `gendate` BIGINT,
  `codemaxvalue` BIGINT,
  `extras` TEXT,
  `name` VARCHAR(255),
  `displayDate` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  `isBoxOrder` INT NOT NULL DEFAULT 0,
  `is2SV` INT NOT NULL DEFAULT 0,
  `extProdid` VARCHAR(255),
  `extProdType` VARCHAR(255),
  `extSKUID` VARCHAR(255),
  `extExtras` TEXT,
  `downloadedCount` INT NOT NULL DEFAULT 0,
  `isfilegenerated` INT NOT NULL DEFAULT 0,
  `mapoffiles` TEXT,
  PRIMARY KEY (`orderno`)
);

-- A NULL owner_coord marks a code never scanned; a NULL owner_email a code not yet sold.
CREATE TABLE IF NOT EXISTS `scans` (
  `customerid` INT,
  `orderno` VARCHAR(36) NOT NULL,
  `code` VARCHAR(100) NOT NULL,
  `coord` TEXT,
  `owner_coord` VARCHAR(255) DEFAULT NULL,
  `emails` TEXT,
  `owner_email` VARCHAR(255) DEFAULT NULL,
  `scancount` INT NOT NULL DEFAULT 0,
  `deviceID` VARCHAR(255) DEFAULT NULL,
  `valid_scans` INT NOT NULL DEFAULT 0,
  `fake_scans` INT NOT NULL DEFAULT 0,
  UNIQUE KEY (`orderno`, `code`)
);

CREATE TABLE IF NOT EXISTS `company` (
  `clientid` VARCHAR(255) NOT NULL,
  `code` VARCHAR(255),
  PRIMARY KEY (`clientid`)
);

-- "NA" stands for a user of no company.
INSERT IGNORE INTO `company` (`clientid`, `code`) VALUES ('NA', 'NA');

CREATE TABLE IF NOT EXISTS `reportfake` (
  `code` VARCHAR(100),
  `device_id` VARCHAR(255),
  `name` VARCHAR(255),
  `shopname` VARCHAR(255),
  `landmark` VARCHAR(255),
  `comments` TEXT,
  `latitude` VARCHAR(50),
  `longitude` VARCHAR(50),
  `email` VARCHAR(255)
);
