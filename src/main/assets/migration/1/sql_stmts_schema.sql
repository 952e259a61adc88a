CREATE INDEX IF NOT EXISTS questions_theme_lang ON questions (theme, lang);
CREATE INDEX IF NOT EXISTS answers_question ON answers (question);
INSERT INTO content (version) VALUES (1);
