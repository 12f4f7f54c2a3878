-- Rows for the experiment jobs. Each statement names its database: setup.sh loads this file once.
-- evaluation/LinkedMDBArtificialQuery looks the URIs of src/QueryPairs.csv up through DbUtils'
-- default database (dbpedia2015-10): the LinkedMDB ids of those URIs.
INSERT INTO `dbpedia2015-10`.`dic`(`uri`,`id`) VALUES
('<http://data.linkedmdb.org/resource/film/The_Godfather>',30001),('<http://data.linkedmdb.org/resource/film/The_Godfather_Part_II>',30002),
('<http://data.linkedmdb.org/resource/film/Apocalypse_Now>',30003),('<http://data.linkedmdb.org/resource/film/The_Conversation>',30004),('<http://data.linkedmdb.org/resource/film/Taxi_Driver>',30005),
('<http://data.linkedmdb.org/resource/film/Raging_Bull>',30006),('<http://data.linkedmdb.org/resource/film/Goodfellas>',30007),('<http://data.linkedmdb.org/resource/film/Mean_Streets>',30009),
('<http://data.linkedmdb.org/resource/actor/Marlon_Brando>',30101),('<http://data.linkedmdb.org/resource/actor/Al_Pacino>',30102),('<http://data.linkedmdb.org/resource/actor/Robert_De_Niro>',30103),
('<http://data.linkedmdb.org/resource/actor/Robert_Duvall>',30104),('<http://data.linkedmdb.org/resource/actor/Diane_Keaton>',30108),
('<http://data.linkedmdb.org/resource/director/Francis_Ford_Coppola>',30201),('<http://data.linkedmdb.org/resource/director/Martin_Scorsese>',30202),
('<http://data.linkedmdb.org/resource/music_contributor/Nino_Rota>',30601),('<http://data.linkedmdb.org/resource/film/Nanook_of_the_North>',39001),
('<http://data.linkedmdb.org/resource/director/Robert_J._Flaherty>',39002),('<http://data.linkedmdb.org/resource/film_genre/Documentary>',39003);
-- evaluation/ArtificialAssociationNumberInserter updates the association_number of these rows (query
-- entities as the finders record them, with trailing comma), which no job inserts: one row per
-- group of the artificial query files and diameter 2..4, association_number left NULL.
INSERT INTO `associationsearch_iswc2016_extended_dbpedia`.`findingexperiment_artificial_database_oracle`
  (`query_entities`,`running_strategy`,`query_entity_number`,`diameter`,`oracle_location`)
SELECT q.e,'PRN',q.n,d.d,'Database' FROM (SELECT 2 d UNION ALL SELECT 3 UNION ALL SELECT 4) d CROSS JOIN (
SELECT '73121,1753095,' e,2 n UNION ALL SELECT '2400021,2400024,' e,2 n UNION ALL SELECT '2400016,871569,' e,2 n
UNION ALL SELECT '73121,5004685,2200011,' e,3 n UNION ALL SELECT '2400021,2148444,2400025,' e,3 n UNION ALL SELECT '2400016,2400013,2400014,' e,3 n
UNION ALL SELECT '73121,5004685,3113701,2200012,' e,4 n UNION ALL SELECT '2400021,2400023,2148444,2400024,' e,4 n UNION ALL SELECT '2400016,2400013,871569,2400011,' e,4 n
UNION ALL SELECT '73121,5004685,810223,2200011,1753095,' e,5 n UNION ALL SELECT '2400021,2400023,2148444,2400024,2400025,' e,5 n UNION ALL SELECT '2400016,2400013,2400014,871569,2400011,' e,5 n
UNION ALL SELECT '73121,5004685,810223,3113701,2200011,2200012,' e,6 n UNION ALL SELECT '2400021,2400022,2400023,2148444,2400024,2400025,' e,6 n UNION ALL SELECT '2400016,2400012,2400013,2400014,871569,2400011,' e,6 n) q;
INSERT INTO `associationsearch_iswc2016_extended_linkedmdb`.`findingexperiment_artificial_database_oracle`
  (`query_entities`,`running_strategy`,`query_entity_number`,`diameter`,`oracle_location`)
SELECT q.e,'PRN',q.n,d.d,'Database' FROM (SELECT 2 d UNION ALL SELECT 3 UNION ALL SELECT 4) d CROSS JOIN (
SELECT '30001,30102,' e,2 n UNION ALL SELECT '30005,30103,' e,2 n UNION ALL SELECT '30001,30104,' e,2 n
UNION ALL SELECT '30001,30101,30601,' e,3 n UNION ALL SELECT '30005,30007,30103,' e,3 n UNION ALL SELECT '30001,30003,30104,' e,3 n
UNION ALL SELECT '30001,30101,30104,30108,' e,4 n UNION ALL SELECT '30005,30103,30009,30202,' e,4 n UNION ALL SELECT '30001,30002,30004,30201,' e,4 n
UNION ALL SELECT '30001,30101,30102,30104,30108,' e,5 n UNION ALL SELECT '30005,30007,30103,30009,30202,' e,5 n UNION ALL SELECT '30001,30002,30003,30004,30201,' e,5 n
UNION ALL SELECT '30001,30101,30102,30104,30601,30108,' e,6 n UNION ALL SELECT '30005,30006,30007,30103,30009,30202,' e,6 n UNION ALL SELECT '30001,30002,30003,30004,30104,30201,' e,6 n) q;
