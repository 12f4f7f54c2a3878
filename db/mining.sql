-- Rows for the pattern mining jobs. Each statement names its database (DbUtils' default,
-- dbpedia2015-10): setup.sh loads this file once. Queries of the DBPedia2015-10 sample set; the
-- association numbers are what the finders give at diameter 4, except where noted.
-- alg/ExperimentMain3 and algbeta/ExperimentMain3Beta read the delta 4 rows of experiment1
-- (other jobs and tests write delta 7 and 8 rows only). The rows hold six entities, a size that
-- alg/ExperimentMain1 never draws: it stores 1,000 rows for each of 2..5 entities, exactly as many
-- as ExperimentMain2 has room for.
INSERT INTO `dbpedia2015-10`.`experiment1` (`delta`,`query_entity_number`,`query_entity_ids`,`association_number`) VALUES
(4,6,'2300016,398268,2300017,2300018,1240171,2300020,',5),
(4,6,'2100003,2400052,2400053,2400051,2100011,2400034,',11),
(4,6,'2400053,2400033,1006369,2100014,2400052,2400062,',17),
(4,6,'2100003,2100004,2100014,2400062,2400033,2100015,',23);
-- evaluation/PatternPicker lists every PRN_1 'Memory' diameter 4 row; pfacet/PositiveObserver takes the
-- rows of association_number 1000000 (a search that reached the finders' limit on the full data).
-- evaluation/PatternMiningAddition only processes the association numbers listed in its main
-- (185, 191, ...): the 185 row (sqlAT) and the 191 row (sqlRD) carry those labels for sample
-- queries that have 210 and 154 associations.
INSERT INTO `dbpedia2015-10`.`findingexperiment_artificial`
  (`query_entities`,`running_strategy`,`query_entity_number`,`diameter`,`oracle_location`,`association_number`) VALUES
('2148444,122660,','PRN_1',2,4,'Memory',11),
('2100001,2100002,2100003,','PRN_1',3,4,'Memory',17),
('2400016,2400012,2400013,2400014,871569,2400011,','PRN_1',6,4,'Memory',185),
('2400021,2400024,','PRN_1',2,4,'Memory',1000000),
('2100001,2100002,2100003,','PRN_1',3,4,'Memory',1000000);
INSERT INTO `dbpedia2015-10`.`findingexperiment_11-21_copy` (`query_entities`,`association_number`,`diameter`) VALUES
('2400021,2148444,2400025,',23,4),
('2400021,2400022,2400023,2148444,2400024,2400025,',191,4);
