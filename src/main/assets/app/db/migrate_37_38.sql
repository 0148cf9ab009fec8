CREATE TABLE IF NOT EXISTS `topic` (`name` TEXT NOT NULL, `displayName` TEXT NOT NULL, `description` TEXT NOT NULL, `hidden` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`name`))
