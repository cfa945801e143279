-- Sample data for the stand-ins: channels sms and email on ConsolePlugin, fax with no plug-in, queries on EchoQuery, alerts on SampleAlert.
INSERT INTO channels VALUES ('1', 'sms', 'ConsolePlugin'), ('2', 'email', 'ConsolePlugin'), ('3', 'fax', NULL);
-- 1 Ana: group 10, on sms, email and fax. 2 Rui: group 20. 3 Eva: suspended. 4 Joao: not subscribed to anything.
INSERT INTO users VALUES ('1', FALSE), ('2', FALSE), ('3', TRUE), ('4', FALSE);
INSERT INTO user_groups VALUES ('1', 10), ('2', 20), ('3', 10), ('4', 10);
INSERT INTO users_channels VALUES ('1', '1', '911111111', '1234'), ('1', '2', 'ana@example.org', NULL), ('1', '3', '210000001', NULL),
 ('2', '1', '922222222', '5678'), ('3', '1', '933333333', NULL), ('4', '1', '944444444', NULL), ('4', '2', 'joao@example.org', NULL);
-- GRADES: group 10, on sms only. BALANCE: group 10, on sms, PIN required. STAFF: group 20.
INSERT INTO queries VALUES ('1', 'GRADES', 10, 'false', 'EchoQuery'), ('2', 'BALANCE', 10, 'true', 'EchoQuery'), ('3', 'STAFF', 20, 'false', 'EchoQuery');
INSERT INTO queries_channels VALUES ('1', '1'), ('2', '1'), ('3', '1');
INSERT INTO query_subscriptions VALUES ('1', '1', '1'), ('1', '1', '2'), ('1', '2', '1'), ('3', '1', '1');
-- EXAMS on SampleAlert; NEWS has no business logic.
INSERT INTO alerts VALUES ('1', 'EXAMS', 'SampleAlert'), ('2', 'NEWS', 'empty');
INSERT INTO alerts_users_channels VALUES ('1', '1', '1'), ('1', '1', '2'), ('1', '1', '3'), ('1', '3', '1'), ('1', '4', '2'), ('2', '1', '1');
