-- assets/pocket.db in its plainest working form, built by sqlite3 at build time: 244 placeholder
-- verses (no scripture) in items of ten named "item"+N, all unread with no memo. user_version 7
-- makes DBManager (version 8) run its onUpgrade text fixes on the copy.
PRAGMA user_version = 7;
CREATE TABLE gbIdxTable (_id integer NOT NULL, item text, cnt integer);
CREATE TABLE gbTable (_id integer NOT NULL, item text, sid integer, words text, bible text, read integer, memo text);
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 244)
INSERT INTO gbTable
    SELECT i, 'item' || ((i - 1) / 10 + 1), (i - 1) % 10 + 1, 'placeholder words of verse ' || i,
           'ref ' || ((i - 1) / 10 + 1) || ':' || ((i - 1) % 10 + 1), 0, ''
    FROM n;
INSERT INTO gbIdxTable SELECT (min(_id) - 1) / 10 + 1, item, count(*) FROM gbTable GROUP BY item;
