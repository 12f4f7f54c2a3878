-- Rows for the query relaxation jobs. Each statement names its database: setup.sh loads
-- this file once. Answers are what QueryRelOptP (and QueryRelEXP, QueryRelBasic) compute on the
-- sample sets: a query whose full set associates, one where a subset does, one where none does.
-- test/AssociationTest and test/ATimeTest read the 'OptP' rows of diameter 3 and 4 (LinkedMDB).
INSERT INTO `associationsearch_iswc2016_extended_linkedmdb`.`www18_queryrelaxation`
  (`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) VALUES
('30101,30102,','OptP',2,3,13,2,'30101,30102,'),
('30001,30002,30101,','OptP',3,3,33,3,'30001,30002,30101,'),
('30105,30110,30203,','OptP',3,3,30,2,'30110,30203,'),
('39002,30105,30110,','OptP',3,3,33,0,'noassociation'),
('30001,30002,30101,','OptP',3,4,37,3,'30001,30002,30101,'),
('30105,30110,30203,','OptP',3,4,33,3,'30105,30110,30203,'),
('39002,30105,30110,','OptP',3,4,29,2,'30105,30110,');
INSERT INTO `associationsearch_iswc2016_extended_linkedmdb`.`www18_queryrelaxation_artificial`
  (`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) VALUES
('30105,30110,30203,30204,','OptP',4,3,4,2,'30110,30203,'),
('30105,30110,30203,30204,','OptP',4,4,4,4,'30105,30110,30203,30204,');
-- garsalor/test/AssociateResultConsistTest pairs the EXP and BASIC rows of diameter 6 by position.
INSERT INTO `associationsearch_iswc2016_extended_dbpedia`.`www18_queryrelaxation_artificial`
  (`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`,`total_time`) VALUES
('122660,2148444,2490004,','EXP',3,6,45,3,'122660,2148444,2490004,',45),
('2100009,2100001,2100003,2490007,','EXP',4,6,33,3,'2100009,2100001,2100003,',33),
('2500001,2000006,2490007,','EXP',3,6,4,0,'noassociation',4),
('122660,2148444,2490004,','BASIC',3,6,25,3,'122660,2148444,2490004,',25),
('2100009,2100001,2100003,2490007,','BASIC',4,6,8,3,'2100009,2100001,2100003,',8),
('2500001,2000006,2490007,','BASIC',3,6,19,0,'noassociation',19);
-- garsalor/test/QueryDifferenceTest compares rows 9401..9500 with the groups of
-- /LinkedMDB_queryPairs6.txt (id,...,id, as the harnesses store them): one row per line.
SET @id = 9400;
LOAD DATA LOCAL INFILE 'src/main/resources/LinkedMDB_queryPairs6.txt'
  INTO TABLE `associationsearch_iswc2016_extended_linkedmdb`.`www18_queryrelaxation` (@line)
  SET `id` = (@id := @id + 1), `query_entities` = CONCAT(@line, ','), `relax_strategy` = 'EXP',
      `query_entity_number` = 6, `diameter` = 6;
