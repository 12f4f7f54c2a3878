-- Every table that the code reads or writes. db/setup.sh loads this file into each database
-- that the code names. Later additions: append below.

-- Data graph: one row per edge (subject, object, predicate id), as graph.txt.
CREATE TABLE `graph` (
  `source_id` INT NOT NULL,
  `target_id` INT NOT NULL,
  `edge_cate_id` INT NOT NULL,
  KEY `graph_source` (`source_id`),
  KEY `graph_target` (`target_id`)
);

-- Id dictionary: entity, class and predicate URIs (in <...> form) and their ids.
CREATE TABLE `dic` (
  `uri` VARCHAR(700) NOT NULL,
  `id` INT NOT NULL,
  KEY `dic_uri` (`uri`),
  KEY `dic_id` (`id`)
);

-- Descriptions by URI; column order is read by position (1 uri, 2 image, 3 comments, 4 wikipage).
CREATE TABLE `entity_info` (
  `uri` VARCHAR(700) NOT NULL,
  `image` VARCHAR(1000) NULL,
  `comments` TEXT NULL,
  `wikipage` VARCHAR(1000) NULL,
  `label` VARCHAR(500) NULL,
  KEY `entity_info_uri` (`uri`)
);

CREATE TABLE `instance_type` (
  `instance` VARCHAR(700) NOT NULL,
  `class` VARCHAR(700) NOT NULL,
  KEY `instance_type_instance` (`instance`)
);

-- Same as typeInfos.txt.
CREATE TABLE `instance_type_ids` (
  `instance` INT NOT NULL,
  `class` INT NOT NULL,
  KEY `instance_type_ids_instance` (`instance`),
  KEY `instance_type_ids_class` (`class`)
);

-- Triples in URI form (including rdf:type and rdfs:subPropertyOf triples).
CREATE TABLE `full_form_association` (
  `subject` VARCHAR(700) NOT NULL,
  `predicate` VARCHAR(700) NOT NULL,
  `object` VARCHAR(700) NOT NULL,
  KEY `ffa_subject` (`subject`),
  KEY `ffa_predicate` (`predicate`)
);

-- Distance oracle kept in the database (rows written by test/OraclePersistenceTest).
CREATE TABLE `oracle_mapping_arrays` (
  `array_name` VARCHAR(64) NOT NULL,
  `array` LONGBLOB,
  KEY `oracle_mapping_arrays_name` (`array_name`)
);

-- list_vdps: 5 bytes per VDPair (int32 + byte).
CREATE TABLE `oracle_index` (
  `list_index` INT NOT NULL,
  `list_vdps` LONGBLOB,
  KEY `oracle_index_list_index` (`list_index`)
);

-- Experiments.
CREATE TABLE `experiment1` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `delta` INT NULL,
  `query_entity_number` INT NULL,
  `query_entity_ids` TEXT NULL,
  `association_number` INT NULL,
  `np_edge_number` INT NULL,
  `np_query_entity_path_number` TEXT NULL,
  `pp_edge_number` INT NULL,
  `pp_query_entity_path_number` TEXT NULL,
  `pp_oracle_query_number` INT NULL,
  `fp_edge_number` INT NULL,
  `fp_query_entity_path_number` TEXT NULL,
  `fp_oracle_query_number` INT NULL
);

CREATE TABLE `experiment2` (
  `delta` INT NULL,
  `query_entity_number` INT NULL,
  `query_entity_ids` TEXT NULL,
  `association_number` INT NULL,
  `np_runing_time` BIGINT NULL,
  `pp_runing_time` BIGINT NULL,
  `fp_runing_time` BIGINT NULL
);

CREATE TABLE `findingexperiment` (
  `query_entities` VARCHAR(1000) NULL,
  `runing_stratege` VARCHAR(32) NULL,
  `query_entity_number` INT NULL,
  `diameter` INT NULL,
  `total_runing_time` BIGINT NULL,
  `semipath_combination_time` BIGINT NULL,
  `checking_time` BIGINT NULL,
  `construct_time` BIGINT NULL,
  `association_number` INT NULL
);

CREATE TABLE `findingexperiment_11-21_copy` LIKE `findingexperiment`;

CREATE TABLE `findingexperiment_artificial` (
  `query_entities` VARCHAR(1000) NULL,
  `running_strategy` VARCHAR(32) NULL,
  `query_entity_number` INT NULL,
  `diameter` INT NULL,
  `total_runing_time` BIGINT NULL,
  `semipath_combination_time` BIGINT NULL,
  `checking_time` BIGINT NULL,
  `construct_time` BIGINT NULL,
  `oracle_location` VARCHAR(32) NULL,
  `association_number` INT NULL
);

CREATE TABLE `findingexperiment_artificial_database_oracle` LIKE `findingexperiment_artificial`;

CREATE TABLE `distance_counting_experiment` (
  `diameter` INT NULL,
  `query_entity_number` INT NULL,
  `runing_strategy` INT NULL,
  `query_entities` VARCHAR(1000) NULL,
  `distance_call` BIGINT NULL
);

CREATE TABLE `exception_record` (
  `query_entities` VARCHAR(1000) NULL,
  `db_total_time` BIGINT NULL,
  `db_gc_time` BIGINT NULL,
  `db_gc_number` BIGINT NULL,
  `mem_total_time` BIGINT NULL,
  `mem_gc_time` BIGINT NULL,
  `mem_gc_number` BIGINT NULL
);

CREATE TABLE `distance_record` (
  `uris` VARCHAR(1500) NULL,
  `distance` INT NULL
);

-- Query relaxation results.
CREATE TABLE `queryrelax` (
  `query_entities` VARCHAR(1000) NULL,
  `relax_strategy` VARCHAR(32) NULL,
  `query_entity_number` INT NULL,
  `diameter` INT NULL,
  `runing_time` BIGINT NULL,
  `association_entity_number` INT NULL,
  `association_entities` VARCHAR(1000) NULL
);
CREATE TABLE `0queryrelaxarti` LIKE `queryrelax`;
CREATE TABLE `queryrelax_nooracle` LIKE `queryrelax`;
CREATE TABLE `queryrelax_artificial_nooracle` LIKE `queryrelax`;
CREATE TABLE `associate_mondial` LIKE `queryrelax`;
CREATE TABLE `associate_mondial_artificial` LIKE `queryrelax`;
CREATE TABLE `associate_linkedmdb` LIKE `queryrelax`;
CREATE TABLE `associate_linkedmdb_artificial` LIKE `queryrelax`;
CREATE TABLE `associate_dbpedia` LIKE `queryrelax`;
CREATE TABLE `associate_dbpedia_artificial` LIKE `queryrelax`;
CREATE TABLE `queryrelaxation_mondial` LIKE `queryrelax`;
CREATE TABLE `queryrelaxation_artificial_mondial` LIKE `queryrelax`;
CREATE TABLE `www18_queryrelaxation` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `query_entities` VARCHAR(1000) NULL,
  `relax_strategy` VARCHAR(32) NULL,
  `query_entity_number` INT NULL,
  `diameter` INT NULL,
  `runing_time` BIGINT NULL,
  `association_entity_number` INT NULL,
  `association_entities` VARCHAR(1000) NULL
);
CREATE TABLE `www18_queryrelaxation_artificial` LIKE `queryrelax`;
CREATE TABLE `LP50_test` LIKE `queryrelax`;
CREATE TABLE `queryrelaxation1712_wiki_test` LIKE `queryrelax`;
CREATE TABLE `queryrelaxation1712_aquaint_5d6s` LIKE `queryrelax`;

CREATE TABLE `queryrelax_NewsIR` (
  `query_entities` VARCHAR(1000) NULL,
  `relax_strategy` VARCHAR(32) NULL,
  `query_entity_number` INT NULL,
  `sum_salience` DOUBLE NULL,
  `diameter` INT NULL,
  `runing_time` BIGINT NULL,
  `presearch_time` BIGINT NULL,
  `searchcert_time` BIGINT NULL,
  `association_entity_number` INT NULL,
  `association_entities` VARCHAR(1000) NULL,
  `result_salience` DOUBLE NULL
);

-- garsalor/test/AssociateResultConsistTest reads column 8 of this table as a running time.
ALTER TABLE `www18_queryrelaxation_artificial` ADD COLUMN `total_time` BIGINT NULL;
