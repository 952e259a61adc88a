INSERT INTO content (version) VALUES (3);
