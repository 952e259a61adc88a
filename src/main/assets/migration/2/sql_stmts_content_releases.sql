INSERT INTO content (version) VALUES (2);
